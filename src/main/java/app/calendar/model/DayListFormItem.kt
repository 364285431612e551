package app.calendar.model

import my.frank.schedule.dayList.model.ItemDailyEvent

/**
 * dayType may change after construction; events is filled with the day's events after the page
 * is built.
 */
data class DayListFormItem(
    val date: String,
    val dayString: String,
    val isToday: Boolean,
    var dayType: Int,
    val events: MutableList<ItemDailyEvent>
) {

}
