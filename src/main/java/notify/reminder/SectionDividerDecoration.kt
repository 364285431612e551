/*
 * Draws dashed separators in the calendar dropdown list, one under each visible row whose next
 * adapter item is a header. It reads view types from the CalendarListAdapter it is given, so that
 * adapter must be the one attached to the list. The stroke colour comes from the theme attribute
 * iconColor and is resolved lazily on the first draw.
 */
package notify.reminder

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import app.calendar3.dpToPx
import app.calendar3.dpToPxInt
import my.Frank.R

class SectionDividerDecoration(
    private val context: Context,
    private val adapter: CalendarListAdapter
) : RecyclerView.ItemDecoration() {

    private val iconColor: Int by lazy { resolveIconColor() }
    private val dividerPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = iconColor
            strokeWidth = 0.5f.dpToPx().toFloat()
            pathEffect = DashPathEffect(floatArrayOf(4.dpToPxInt().toFloat(), 4.dpToPxInt().toFloat()), 0f)
        }
    }
    private val dividerPadding by lazy { context.resources.getDimension(R.dimen.calendar_dropdown_base_padding) }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerStartX = dividerPadding
        val dividerEndX = parent.width - dividerPadding

        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            // Adding one targets the following item. A detached view yields NO_POSITION, which
            // becomes NO_POSITION + 1 and is skipped below. For example, the child at position 3
            // is checked against item 4. For the last row the next position equals the list size,
            // so no line is drawn after it.
            val position = parent.getChildAdapterPosition(view) + 1

            // Dashed line below a row that is followed by a header
            if (position != RecyclerView.NO_POSITION + 1 && position < adapter.currentList.size && adapter.getItemViewType(position) == 0) {
                c.drawLine(
                    dividerStartX,
                    view.bottom.toFloat(),
                    dividerEndX,
                    view.bottom.toFloat(),
                    dividerPaint
                )
            }
        }
    }

    /**
     * Black is the fallback when the theme lacks the attribute. recycle sits in finally so the
     * TypedArray is released even if the read fails.
     */
    private fun resolveIconColor(): Int {
        val attrs = intArrayOf(R.attr.iconColor)
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs)
        return try {
            typedArray.getColor(0, Color.BLACK)
        } finally {
            typedArray.recycle()
        }
    }
}
