/*
 * Keeps metric and grid construction behind companion functions: MonthView2 creates its
 * CommonValues once and a new MonthGridMetrics on each layout pass.
 */
package app.calendar.monthly

import android.content.Context
import android.graphics.Paint
import app.calendar.draw.MonthGridMetrics
import app.calendar.draw.CommonValues
import app.schedule.theme.ScheduleMonthlyTheme

/*
 * Builds the common metrics and grid geometry used by the month views.
 */
abstract class MonthViewFactory {
    companion object {
        fun createMetrics(context: Context): CommonValues {
            return CommonValues(context)
        }

        fun createLayout(
            paintWeekText: Paint,
            paintDayWeekday: Paint,
            eventPadX: Float,
            cellPadding: Float,
            eventPadY: Float,
            w: Int,
            h: Int,
            density: Float,
            rowLines: Int,
            theme: ScheduleMonthlyTheme?
        ): MonthGridMetrics {
            return MonthGridMetrics(
                paintWeekText,
                paintDayWeekday,
                eventPadX,
                cellPadding,
                eventPadY,
                w,
                h,
                density,
                rowLines,
                theme
            )
        }
    }
}
