/*
 * Delegates drawing of one month grid to a lazily created MonthView. setItemsAndRefresh stores the
 * day items, reloads the weekday header list from getWeekdayItemsFromStart and invalidates. onDraw
 * passes the current items, weekday names, viewType and theme each time, so changes to viewType or
 * scheduleMonthlyTheme take effect on the next draw.
 */
package my.frank.schedule.monthly.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.calendar.monthly.MonthView
import calendar.model.DayInfoForMonthly
import calendar.model.WeekItem
import app.calendar3.getWeekdayItemsFromStart
import app.schedule.theme.ScheduleMonthlyTheme

class ScheduleMonthlyView : View {
    companion object

    private var weekdays: List<WeekItem>? = null
    private var items: List<DayInfoForMonthly>? = null
    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null
    var viewType = 0

    private val canvasUtil: MonthView by lazy {
        MonthView(context)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private fun setItems( items: List<DayInfoForMonthly> ) {
        // The weekday list is rebuilt on every item update, so it follows the current context each
        // time.
        weekdays = getWeekdayItemsFromStart(context)
        this.items = items
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Before setItemsAndRefresh has run, both the days and the week names go to drawMonth as
        // null.
        canvasUtil.drawMonth(
            canvas = canvas,
            days = items,
            weekNames = weekdays,
            type = viewType,
            theme = scheduleMonthlyTheme
        )
    }

    fun setColorAndAttribute( scheduleMonthlyTheme: ScheduleMonthlyTheme ) {
        canvasUtil.applyTheme(scheduleMonthlyTheme = scheduleMonthlyTheme)
    }

    fun setIncludedLastYIndex(booleanVar: Boolean) {
        // Passes the flag straight to MonthView.setFirstRowVisible.
        canvasUtil.setFirstRowVisible(booleanVar)
    }

    /** Height of the weekday header row, in pixels, as of the last draw. */
    fun getWeekAreaHeight(): Float = canvasUtil.headerHeight

    /**
     * The only public way to set items; it also requests the redraw.
     */
    fun setItemsAndRefresh(items: List<DayInfoForMonthly>) {
        setItems(items = items)
        invalidate()
    }

}
