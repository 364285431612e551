/*
 * Carries an event-count drawing or a lunar-date drawing, plus the text position and whether the
 * day falls in the current month.
 */
package app.calendar.draw

/** 이벤트 개수 또는 음력 날짜 중 하나와 그 텍스트 위치 */
data class EventCountOrLunarDateToDraw (
    val eventCountElementsToDraw: EventCountElementsToDraw?,
    val lunarDateToDraw: LunarDateToDraw?,
    val textX: Float,
    val textY: Float,
    val isCurrentMonth: Boolean
) {

    /**
     * Leaves the lunar-date part null.
     */
    constructor(eventCountElementsToDraw: EventCountElementsToDraw, textX: Float, textY: Float, isCurrentMonth: Boolean)
            : this(eventCountElementsToDraw, null, textX, textY, isCurrentMonth)

    /**
     * Leaves the event-count part null.
     */
    constructor(lunarDateToDraw: LunarDateToDraw, textX: Float, textY: Float, isCurrentMonth: Boolean)
            : this(null, lunarDateToDraw, textX, textY, isCurrentMonth)

}
