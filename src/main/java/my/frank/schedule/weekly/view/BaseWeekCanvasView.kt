/*
 * Base for canvas views that draw a week of DayInfoForMonthly items. updateItems stores the list
 * and invalidates so the view redraws. Theme and view-type settings are passed to a lazily created
 * MonthScheduleView, which subclasses reach through weekCanvasUtil.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.schedule.ScheduleWeeklyTheme
import app.schedule.view.MonthScheduleView
import calendar.model.DayInfoForMonthly

abstract class BaseWeekCanvasView : View {
    /**
     * Null until updateItems is first called.
     */
    protected var items: List<DayInfoForMonthly>? = null

    fun updateItems(newItems: List<DayInfoForMonthly>) {
        this.items = newItems
        invalidate()
    }

    constructor(context: Context) : super(context)

    protected val weekCanvasUtil by lazy { MonthScheduleView(context) }

    fun setColorAndAttribute(scheduleWeeklyTheme: ScheduleWeeklyTheme) {
        weekCanvasUtil.applyTheme(scheduleWeeklyTheme)
    }

    fun setViewType(viewType: Int) {
        weekCanvasUtil.setSelectedIndex(viewType)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
}
