/*
 * Bundles the monthly draw entries, each a list of events plus an optional count or lunar label,
 * with a previous width and height.
 */
package calendar.model

import app.calendar.draw.EventCountOrLunarDateToDraw

data class DrawInfoForMonthly(
    var listOfEventAndCountToDraw: ArrayList<Pair<List<EventToDraw>, EventCountOrLunarDateToDraw?>>,
    var oldWidth: Int,
    var oldHeight: Int
)
