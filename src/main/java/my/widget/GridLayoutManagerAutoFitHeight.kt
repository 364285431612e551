package my.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid of spanCount columns whose rowCount rows share the list's height equally, so the cells
 * lie exactly over a day grid drawn beneath them.
 */
class GridLayoutManagerAutoFitHeight(
    context: Context,
    spanCount: Int,
    private val rowCount: Int
) : GridLayoutManager(context, spanCount) {

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        lp?.height = (height - paddingTop - paddingBottom) / rowCount
        return super.checkLayoutParams(lp)
    }
}
