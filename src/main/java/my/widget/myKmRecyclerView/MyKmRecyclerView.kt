package my.widget.myKmRecyclerView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import decoration.AdapterItemDecoration
import decoration.DecoratedAdapter

internal class MyKmRecyclerView(
	context: Context,
	attrs: AttributeSet?
) : RecyclerView(context, attrs) {

	private fun addAdapterDecoration() {
		(adapter as? DecoratedAdapter)?.let {
			addItemDecoration(AdapterItemDecoration(context, it))
		}
	}

	/**
	 * Each call with a DecoratedAdapter adds another decoration, and earlier ones stay attached.
	 */
	override fun setAdapter(adapter: Adapter<*>?) {
		super.setAdapter(adapter)
		if (this.adapter is DecoratedAdapter)
			addAdapterDecoration()
	}
}
