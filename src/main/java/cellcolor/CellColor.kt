package cellcolor

/** A colour for the day at [index] of the yearly day list. */
data class CellColor(
    val index: Int,
    val color: Int
)
