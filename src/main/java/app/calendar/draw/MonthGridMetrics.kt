/*
 * Computes the fixed pixel sizes of a month grid from the view size, paints, paddings and gap: the
 * week header height, column width, row height and the usable area inside each day cell. All
 * values are set once in the constructor. The inner cell size is derived last because it depends
 * on dayWidth and rowHeight.
 */
package app.calendar.draw

import android.graphics.Paint
import android.graphics.Rect
import app.schedule.theme.ScheduleMonthlyTheme

class MonthGridMetrics(
    paintWeekText: Paint,
    paintDayWeekday: Paint,
    weekHeaderPadding: Float,
    dayPadding: Float,
    dayTextBottomMargin: Float,
    width: Int,
    totalHeight: Int,
    gap: Float,
    weekLayoutType: Int,
    theme: ScheduleMonthlyTheme?
) {
    val weekHeaderHeight: Float
    val headerPadding: Float
    val dayWidth: Float
    val rowHeight: Float
    val innerWidth: Float
    val innerHeight: Float

    init {
        val bounds = Rect()

        // Layout types 2 and 3 have no week header row
        weekHeaderHeight = if (weekLayoutType == 2 || weekLayoutType == 3) {
            0f
        } else {
            val fm = paintWeekText.fontMetrics
            (fm.descent - fm.ascent) + 2f * weekHeaderPadding
        }

        headerPadding = if (theme?.showLineBottomOfHeader == true) gap else 0f
        // Eight gaps frame seven columns. For example, a width of 720 with a gap of 4 gives (720 -
        // 32) / 7 ≈ 98.3.
        dayWidth = (width - 8f * gap) / 7f

        rowHeight = when (weekLayoutType) {
            1 -> (totalHeight - weekHeaderHeight - headerPadding - (gap * 5f)) / 6f
            2 -> (totalHeight - (gap * 2f)) / 6f
            // Type 3 splits the height into three rows instead of six.
            3 -> (totalHeight.toFloat() - (gap * 2f)) / 3f
            else -> (totalHeight - weekHeaderHeight - headerPadding - (gap * 6f)) / 6f
        }

        paintDayWeekday.getTextBounds("1", 0, 1, bounds)
        val dayTextHeight = bounds.height().toFloat()

        innerWidth = dayWidth - 2f * dayPadding
        // Removes the measured height of the digit "1" and its bottom margin, leaving the space
        // below the day number.
        innerHeight = rowHeight - dayTextHeight - dayTextBottomMargin - 2f * dayPadding
    }
}
