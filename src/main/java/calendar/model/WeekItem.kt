/*
 * Pairs a week label string with an integer type; the empty companion can hold extension
 * functions.
 */
package calendar.model

data class WeekItem(
    val weekString: String,
    val type: Int
) {
    companion object
}
