/*
 * Pairs an integer updateBy, default 0, with an optional checkedDate string.
 */
package app.model

data class ScheduleUpdateBy(
    val updateBy: Int = 0,
    val checkedDate: String? = null
)
