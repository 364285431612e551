package app.inputform

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dayList.DayListAdapter

/**
 * Layout mode 1 adds a gap below each item; any other mode adds spacing on the right.
 */
class SpacingItemDecoration(private val layoutMode: Int, private val spacing: Int, private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {

    /** The same gap below every item of a vertical list. */
    constructor(spacing: Int) : this(1, spacing, spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if(layoutMode == 1){
            // This can be NO_POSITION (-1) while a view is being removed; it then gets the normal
            // spacing.
            val idx = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter
            var useBottomSpacing = false
            if(adapter is DayListAdapter) {
                // The last item, and any adapter other than DayListAdapter, get the normal
                // spacing.
                if (idx != RecyclerView.NO_POSITION && idx+1 < adapter.itemCount) {
                    // view types 0 and 2 following this item get the larger gap
                    val nextType = adapter.getItemViewType(idx+1)
                    useBottomSpacing = nextType == 0 || nextType == 2
                }
            }
            if (useBottomSpacing) {
                outRect.bottom = bottomSpacing
            } else {
                outRect.bottom = spacing
            }
        }else{
            outRect.right = spacing
        }
    }
}
