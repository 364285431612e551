package widget

import android.content.Context
import app.schedule.theme.ScheduleMonthlyTheme

/**
 * The title background of the monthly widget: the yearly widget's ThemeColor drawing, its top corners rounded by
 * the theme's widgetCornerRadius (dp). The renderer tints it with the header colour and sets its alpha on the image
 * it is drawn into.
 */
class HeaderView(context: Context) : ThemeColor(context) {
    fun setColorAndAttribute(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        setColorAndAttribute(scheduleMonthlyTheme.widgetCornerRadius)
    }
}
