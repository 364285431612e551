/*
 * Holds a year, month, day and shortcut type, plus optional eventId and eventBegin.
 */
package app.model

data class ShortcutInfo(
    val year: Int,
    val month: Int,
    val day: Int,
    val shortcutType: Int,
    val eventId: Int? = null,
    val eventBegin: Long? = null
)
