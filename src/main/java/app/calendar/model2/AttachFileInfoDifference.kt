/*
 * Holds three untyped lists of added, modified and removed entries.
 */
package app.calendar.model2

data class AttachFileInfoDifference(
    val added: List<*>,
    val modified: List<*>,
    val removed: List<*>,
)
