package app.calendar.model

/**
 * dayType may change after construction; events holds elements of any type.
 */
data class DayListFormItem(
    val date: String,
    val dayString: String,
    val isToday: Boolean,
    var dayType: Int,
    val events: List<*>
) {

}
