/*
 * An overflow menu entry with a title, an optional radio group and a mutable selection flag.
 */
package app.overflow

data class OverflowMenuItem(
    val title: String,
    val radioGroup: Int? = null,
    var isSelected: Boolean = false
)
