/*
 * Holds one calendar event, with both its real span and the part of it that is drawn, and cuts an
 * event that crosses midnight into per-day drawing pieces. Equality depends on the event id alone,
 * so every piece from splitAcrossDays equals its source. Each piece shares the source's startTime
 * and endTime Calendar objects and copies its slot, so call setSlot before splitting.
 */
package calendar.event

import java.util.Calendar
import java.util.TimeZone

/**
 * startTime and endTime are the real span and are passed unchanged to every piece, while
 * drawingStartTime and drawingEndTime bound only the drawn part.
 */
class CalendarEvent(
    private var eventId: Int, private var title: String?, private var location: String?,
    private var startTime: Calendar, private var endTime: Calendar,
    private var drawingStartTime: Calendar, private var drawingEndTime: Calendar,
    private var allDay: Boolean, private var column: Int, private var continuation: Boolean,
    private var colorKey: String?, private val label: String?, private val recurring: Boolean,
    private val subtitle: String?,
    private val description: String?, private val columnCount: Int
) {
    /**
     * Not a constructor parameter: it starts at 0 and is changed only by setSlot or by the direct
     * copies in splitAcrossDays.
     */
    private var slot = 0

    fun getColumnCount(): Int {
        return columnCount
    }

    fun getSlot(): Int {
        return slot
    }

    fun getEndDrawingTime(): Calendar {
        return drawingEndTime
    }

    fun getDrawingStartTime(): Calendar {
        return drawingStartTime
    }

    fun getEndTime(): Calendar {
        return endTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the classes must match exactly, a subclass instance never equals a
        // CalendarEvent, even when the ids are the same.
        if (other == null || javaClass != other.javaClass) return false
        val that = other as CalendarEvent
        return getEventId() == that.getEventId()
    }

    fun getColumn(): Int {
        return column
    }

    fun getEventId(): Int {
        return eventId
    }

    fun getLocation(): String? {
        return location
    }

    override fun hashCode(): Int {
        return eventId xor (eventId ushr 32)
    }

    fun getDescription(): String? {
        return description
    }

    fun getTitle(): String? {
        return title
    }

    fun getColorKey(): String? {
        return colorKey
    }

    fun getLabel(): String? {
        return label
    }

    fun getStartTime(): Calendar {
        return startTime
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun isRecurring(): Boolean {
        return recurring
    }

    fun isAllDay(): Boolean {
        return allDay
    }

    fun isContinuation(): Boolean {
        return continuation
    }

    fun setSlot(slot: Int) {
        this.slot = slot
    }

    /**
     * Splits an event spanning several days into one event per drawn segment:
     * the first day, an all-day middle part (when it spans 3 or more days) and the last day.
     */
    fun splitAcrossDays(): ArrayList<CalendarEvent> {
        val splitEvents = ArrayList<CalendarEvent>()

        // startDate is the same Calendar object as startTime, not a copy, so mutating any piece's
        // start also mutates this event's start; endDate is a clone that is only read by the
        // same-day check.
        val startDate = startTime
        val endDate = endTime.clone() as Calendar
        // All-day events are never split, even when they span several days, and the list holds
        // this object itself.
        if (allDay) {
            splitEvents.add(this)
        } else if (!DateUtils.isSameDay(startDate, endDate)) {
            // the first day is drawn until 23:59
            val firstDayEnd = startTime.clone() as Calendar
            // Seconds and milliseconds keep the start's values, so a start of 22:15:30 is drawn
            // until 23:59:30.
            firstDayEnd.set(Calendar.HOUR_OF_DAY, 23)
            firstDayEnd.set(Calendar.MINUTE, 59)
            val firstCal = CalendarEvent(
                eventId,  title, location, startDate, endTime,
                drawingStartTime = startTime, drawingEndTime = firstDayEnd, allDay, column, continuation,
                colorKey, label,
                isRecurring(), subtitle, description,
                columnCount
            )
            firstCal.slot = slot
            splitEvents.add(
                firstCal
            )

            // if there is a middle event, create it too.
            if (DateUtils.daysBetween(startTime, endTime, allDay) >= 2) {
                // add all the in-between days
                val dayDrawStartTime = Calendar.getInstance()
                // A middle piece exists when two or more calendar dates are crossed: Mon 22:00 to
                // Thu 08:00 gives 3, but Mon to Tue gives 1. The date fields are read from
                // startTime in its own zone and written in UTC, so here the middle starts at Tue
                // 00:00 UTC.
                dayDrawStartTime.timeZone = TimeZone.getTimeZone("UTC")
                dayDrawStartTime[Calendar.YEAR] = startTime[Calendar.YEAR]
                dayDrawStartTime[Calendar.MONTH] = startTime[Calendar.MONTH]
                dayDrawStartTime[Calendar.DAY_OF_MONTH] = startTime[Calendar.DAY_OF_MONTH]
                dayDrawStartTime[Calendar.HOUR_OF_DAY] = 0
                dayDrawStartTime[Calendar.MINUTE] = 0
                dayDrawStartTime[Calendar.SECOND] = 0
                dayDrawStartTime[Calendar.MILLISECOND] = 0
                // Adding a day rolls over the month and year, so a start on the 31st becomes the
                // 1st of the next month.
                dayDrawStartTime.add(Calendar.DAY_OF_MONTH, 1)
                val dayDrawEndTime = Calendar.getInstance()
                dayDrawEndTime.timeZone = TimeZone.getTimeZone("UTC")
                dayDrawEndTime[Calendar.YEAR] = endTime[Calendar.YEAR]
                dayDrawEndTime[Calendar.MONTH] = endTime[Calendar.MONTH]
                dayDrawEndTime[Calendar.DAY_OF_MONTH] = endTime[Calendar.DAY_OF_MONTH]
                dayDrawEndTime[Calendar.HOUR_OF_DAY] = 0
                dayDrawEndTime[Calendar.MINUTE] = 0
                dayDrawEndTime[Calendar.SECOND] = 0
                dayDrawEndTime[Calendar.MILLISECOND] = 0
                // The end date moves back one day at midnight, so the middle ends at Wed 00:00 UTC
                // in the example, which is the start of the last whole day in between.
                dayDrawEndTime.add(Calendar.DAY_OF_MONTH, -1)
                // The middle piece is marked all-day whatever this event's flag is.
                val secondCal = CalendarEvent(
                    eventId,
                    title, location, startDate, endTime,
                    drawingStartTime = dayDrawStartTime,
                    drawingEndTime = dayDrawEndTime, true,
                    column, continuation, colorKey, label, isRecurring(), subtitle, description,
                    columnCount
                )
                secondCal.slot = slot
                splitEvents.add(secondCal)
            }

            // add the last day
            val drawStartTime = endTime.clone() as Calendar
            drawStartTime.set(Calendar.HOUR_OF_DAY, 0)
            drawStartTime.set(Calendar.MINUTE, 0)
            // The last piece runs from midnight of the end date to endTime, so an event that ends
            // exactly at 00:00 gives a piece whose drawn start and end are equal.
            val thirdCal = CalendarEvent(
                eventId,
                title, location, startDate, endTime,
                drawingStartTime = drawStartTime, drawingEndTime = endTime,
                allDay, column, continuation, colorKey, label, isRecurring(), subtitle, description,
                columnCount
            )
            thirdCal.slot = slot
            splitEvents.add(thirdCal)
        } else {
            // An event that starts and ends on the same date comes back as a one-element list
            // holding this object.
            splitEvents.add(this)
        }
        return splitEvents
    }
}
