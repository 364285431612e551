/*
 * RecyclerView that, whenever its adapter is a StickyHeaderAdapter, attaches a
 * StickyHeaderDecoration built from that adapter with an empty callback.
 */
package my.widget.myKmRecyclerView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.header.StickyHeaderDecoration
import stickyheader.StickyHeaderAdapter

internal class MyKmRecyclerView(
	context: Context,
	attrs: AttributeSet?
) : RecyclerView(context, attrs) {

	private fun addAdapterDecoration() {
		(adapter as? StickyHeaderAdapter)?.let {
			addItemDecoration(StickyHeaderDecoration(context, it) { })
		}
	}

	/**
	 * Each call with a StickyHeaderAdapter adds another decoration, and earlier ones stay attached.
	 */
	override fun setAdapter(adapter: Adapter<*>?) {
		super.setAdapter(adapter)
		// Checks the stored adapter after super.setAdapter, so a null or plain adapter adds
		// nothing.
		if (this.adapter is StickyHeaderAdapter)
			addAdapterDecoration()
	}
}
