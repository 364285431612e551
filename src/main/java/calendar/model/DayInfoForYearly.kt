/*
 * Describes one day in the yearly grid and collects its event spans as left/right integer pairs,
 * split into all-day and timed lists. Both add methods lock the same instance, so concurrent adds
 * neither lose a pair nor miss a totalEventCount increment.
 */
package calendar.model

data class DayInfoForYearly(
    val date: String,
    val day: String,
    var dayType: Int,
    val month: Int,
    var holidayType: Int? = null,
    var totalEventCount: Int = 0,
    val allDayEventList: MutableList<Pair<Int, Int>> = mutableListOf(),
    val eventList: MutableList<Pair<Int, Int>> = mutableListOf(),
    var backgroundColor: Int = 0,
    var backgroundAlpha: Int = 0,
    val backgroundColorIsDark: Boolean = false,
    var priorityIndex: Int = 0,
    val startOfMonth: Boolean = false,
    var beforeMonthDays: Int? = null,
    var isToday: Boolean = false
) {
    @Synchronized
    fun addAllDayEvent(left: Int, right: Int) {
        allDayEventList.add((left to right))
        totalEventCount++
    }

    @Synchronized
    fun addEvent(left: Int, right: Int) {
        eventList.add((left to right))
        totalEventCount++
    }
}
