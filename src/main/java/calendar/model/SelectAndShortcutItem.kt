/*
 * Pairs a month value with a list of day values.
 */
package calendar.model

data class SelectAndShortcutItem(
    val month: Int,
    val days: List<Int>
)
