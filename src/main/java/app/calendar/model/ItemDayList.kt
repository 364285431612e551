/*
 * Pairs a view type with untyped content; GRID_SPAN is fixed at 8.
 */
package app.calendar.model

data class ItemDayList(
    val viewType: Int,
    val content: Any?
){
    companion object EMPTY_ITEM{
        const val GRID_SPAN = 8
    }
}
