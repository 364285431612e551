/*
 * Pairs a drawn event piece with the event it came from, along with a nullable bounds rectangle,
 * four draw edges and a segment index. All of these can be changed through setters.
 */
package calendar.event

import android.graphics.RectF

class EventLayout(
    private var event: CalendarEvent,
    private var originalEvent: CalendarEvent,
    private var bounds: RectF?,
) {
    /**
     * Starts at 0 and changes only through setSegment; nothing here derives it from the event.
     */
    private var segment = 0

    /**
     * The draw edges start at 0f until they are set, and nothing here keeps left at or below
     * right, or top at or below bottom.
     */
    private var drawRight = 0f
    private var drawLeft = 0f
    private var drawTop = 0f
    private var drawBottom = 0f

    fun getDrawBottom(): Float {
        return drawBottom
    }

    fun getEvent(): CalendarEvent {
        return event
    }

    fun setDrawBottom(drawBottom: Float) {
        this.drawBottom = drawBottom
    }

    fun getSegment(): Int {
        return segment
    }

    fun setSegment(segment: Int) {
        this.segment = segment
    }

    fun getDrawTop(): Float {
        return drawTop
    }

    fun setDrawTop(drawTop: Float) {
        this.drawTop = drawTop
    }

    fun getOriginalEvent(): CalendarEvent {
        return originalEvent
    }

    fun getBounds(): RectF? {
        return bounds
    }

    fun setBounds(bounds: RectF?) {
        this.bounds = bounds
    }

    fun getDrawRight(): Float {
        return drawRight
    }

    fun getDrawLeft(): Float {
        return drawLeft
    }

    fun setDrawRight(drawRight: Float) {
        this.drawRight = drawRight
    }

    fun setDrawLeft(drawLeft: Float) {
        this.drawLeft = drawLeft
    }
}
