/*
 * Draws the current section's header pinned over the top of a RecyclerView as an item decoration.
 * On each onDrawOver it maps the first visible child to its header position through
 * StickyHeaderAdapter, then inflates, binds, measures and lays out a fresh header view. Next it
 * looks for the child touching the header's bottom edge. If that child is a header, the pinned one
 * is shifted up so the next header pushes it off; otherwise it is drawn at the top with a thin
 * line under it. The visible header height goes to the callback on every pushed draw and whenever
 * the top-drawn height changes.
 */
package app.header

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger
import androidx.core.util.Consumer
import app.calendar3.getWidgetThemeFromPrefs
import my.Frank.R
import stickyheader.StickyHeaderAdapter

class StickyHeaderDecoration(
    private val context: Context,
    private val mListener: StickyHeaderAdapter,
    private val firstHeaderVisibleHeightChangedCallback: Consumer<Float>
) : RecyclerView.ItemDecoration() {

    /**
     * The line color is fixed at construction from the widget theme: theme 1 gives the light
     * color, and any other value gives the dark one.
     */
    private val paint: Paint = Paint().apply {
        color = if (getWidgetThemeFromPrefs(context) == 1) {
            context.getColor(R.color.dayListBackground)
        } else {
            context.getColor(R.color.dayListBackgroundDark)
        }
    }
    /**
     * Set by measureAndLayoutHeader and read by findChildAtContactPoint in the same draw pass.
     */
    private var headerHeight = 0
    private var density = 0f
    private var headerMargin = 0f
    /**
     * Starts at -1 so the first top draw always reports a height.
     */
    private var stickyHeaderHeight = -1f
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        density = parent.resources.displayMetrics.density
        headerMargin = parent.resources.getDimension(R.dimen.dayListItemMargin)
        // Returns without drawing when no children are laid out or the top child has no adapter
        // position.
        val topChild: View = parent.getChildAt(0) ?: return
        val topChildPosition: Int = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }
        val headerPosition: Int = mListener.getHeaderPositionForItem(topChildPosition)
        if (headerPosition == RecyclerView.NO_POSITION) {
            return
        }
        // A new header view is inflated and bound on every frame; nothing is reused between draws.
        val currentHeader: View = createHeaderView(headerPosition, parent)
        measureAndLayoutHeader(parent, currentHeader)
        val childInContact: View? =
            findChildAtContactPoint(parent, currentHeader.bottom, headerPosition)
        if (childInContact != null &&
            mListener.isHeader(parent.getChildAdapterPosition(childInContact))
        ) {
            drawPushedHeader(c, currentHeader, childInContact)
        } else {
            drawHeaderAtTop(c, currentHeader)
        }
    }

    private fun measureAndLayoutHeader(parent: ViewGroup, header: View) {
        // The width is forced to the parent's width and the height is left unspecified, so the
        // header takes its wrapped height minus the parent's padding. It is laid out at (0, 0)
        // because positioning is done by translating the canvas.
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec: Int =
            View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth: Int = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingStart + parent.paddingEnd,
            header.layoutParams.width
        )
        val childHeight: Int = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            header.layoutParams.height
        )
        header.measure(childWidth, childHeight)
        headerHeight = header.measuredHeight
        header.layout(0, 0, header.measuredWidth, headerHeight)
    }

    private fun drawHeaderAtTop(canvas: Canvas, header: View) {
        canvas.save()
        canvas.translate(0f, 0f)
        header.draw(canvas)
        // draw line
        canvas.drawRect(
            0f,
            header.height.toFloat(),
            header.width + headerMargin,
            header.height.toFloat() + 1 * density,
            paint
        )
        canvas.restore()
        // The callback fires only when the height differs from the last reported value.
        if (stickyHeaderHeight != header.height.toFloat()) {
            stickyHeaderHeight = header.height.toFloat()
            firstHeaderVisibleHeightChangedCallback.accept(stickyHeaderHeight)
        }
    }

    private fun drawPushedHeader(canvas: Canvas, header: View, nextHeader: View) {
        canvas.save()
        // For example, nextHeader.top 40, headerMargin 8 and header height 60 give translateY -28.
        // The header is drawn 28 px higher, and the reported visible height is 32. No line is
        // drawn in this case.
        val translateY: Float = (nextHeader.top - headerMargin - header.height).toFloat()
        canvas.translate(0f, translateY)
        header.draw(canvas)
        canvas.restore()
        stickyHeaderHeight = translateY + header.height
        firstHeaderVisibleHeightChangedCallback.accept(stickyHeaderHeight)
    }

    /**
     * Returns the first child, in child order, whose adjusted bottom is below contactPoint and
     * whose top minus headerMargin is at or above it. Returns null when no child qualifies.
     */
    private fun findChildAtContactPoint(
        parent: RecyclerView,
        contactPoint: Int,
        headerPosition: Int
    ): View? {
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            var extraBottom = 0
            if (headerPosition != i && mListener.isHeader(parent.getChildAdapterPosition(child))) {
                extraBottom = headerHeight - child.height
            }
            var adjustedBottom: Int = child.bottom
            // A header child that is not at the top is treated as extended by the difference
            // between the pinned header's measured height and its own height.
            if (child.top > 0) {
                adjustedBottom += extraBottom
            }
            Logger.logger.tag("dgetwataweta")
                .debug("child.bottom: " + child.bottom + " contactPoint: " + contactPoint)
            if (adjustedBottom > contactPoint && child.top - headerMargin <= contactPoint) return child
        }
        return null
    }

    private fun createHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layoutId: Int = mListener.getHeaderLayout(headerPosition)
        // Inflating with the parent gives the view layout params, which measureAndLayoutHeader
        // reads. Because it is not attached, it must be measured and laid out by hand.
        val header: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        mListener.bindHeaderData(header, headerPosition)
        return header
    }
}
