/*
 * Draws a one-dp solid divider after each visible RecyclerView item, to the right of items in a
 * horizontal list and below them for any other orientation, and reserves that much space through
 * the item offsets.
 */
package app.inputform

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

class ColorDividerDecoration(context: Context, orientation: Int, @ColorInt private val color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private val horizontal = orientation == RecyclerView.HORIZONTAL
    /**
     * Thickness in pixels, truncated by toInt: at density 2.625 it is 2 px, and below density 1 it
     * is 0, so no divider shows.
     */
    private val dividerHeight = (1 * context.resources.displayMetrics.density).toInt()

    init {
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item, including the last, gets the gap, matching the bars drawn in onDraw.
        if (horizontal) outRect.right = dividerHeight else outRect.bottom = dividerHeight
    }

    /**
     * Because this is onDraw, the bars are drawn beneath the items. Each bar starts at the child's
     * edge plus its margin and spans the parent's size inside its padding.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (horizontal) {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val start = child.right + params.rightMargin
                c.drawRect(start.toFloat(), top.toFloat(), (start + dividerHeight).toFloat(), bottom.toFloat(), paint)
            }
            return
        }
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerHeight
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }
}
