package calendar.model

/**
 * Layout of the yearly grid, made by YearlyCalendarLoader.createLayoutMetrics: [count] months,
 * [numLines] of them across and [intervals] rows down, separated by [lineThickness]; each month
 * box is [cellSize] by [rowHeight] and holds 7 x 6 day cells of [dayNumTextWidth] by
 * [dayNumTextHeight].
 */
data class YearlyGridMetrics(
    val count: Int,
    val numLines: Int,
    val intervals: Int,
    val lineThickness: Float,
    val cellSize: Float,
    val rowHeight: Float,
    val density: Float,
    val cellBackgroundCornerRadius: Float,
    val dayNumTextWidth: Float,
    val dayNumTextHeight: Float,
) {
    /** The 1dp margin around each day cell, which dayNumTextWidth and dayNumTextHeight leave out. */
    val daySpace: Float
        get() = density * 1
}
