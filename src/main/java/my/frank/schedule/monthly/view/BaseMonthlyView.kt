/*
 * Base class for the monthly calendar views. It keeps the shared spacing metrics, the text paints
 * and the base text sizes, along with cell geometry that subclasses must fill in. A subclass calls
 * updateCellLayout with the view size so that the cell, event-area and header sizes are set from
 * MonthViewFactory. Until that call these fields stay 0. scaleByTheme turns a base size into a
 * themed size.
 */
package my.frank.schedule.monthly.view

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import app.calendar.monthly.MonthViewFactory
import my.Frank.R
import app.schedule.theme.ScheduleMonthlyTheme

abstract class BaseMonthlyView : View {
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Type 0 scales by menuTextSize and any other type scales by contentTextSize, both read as
     * percentages. For example, a base of 30f with a size of 120 gives 36f.
     */
    protected fun scaleByTheme(
        scheduleMonthlyTheme: ScheduleMonthlyTheme,
        base: Float,
        type: Int,
    ) = base * ( (if (type == 0) scheduleMonthlyTheme.menuTextSize else scheduleMonthlyTheme.contentTextSize) / 100.0f)

    /**
     * Passed to MonthViewFactory.createLayout, so set it before calling updateCellLayout.
     */
    var viewType = 0
    var weekAreaHeight = 0f

    /**
     * Opened on first access, in private mode (0).
     */
    protected val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference", 0)
    }

    /**
     * Read once when the view is built. The padding values below copy their fields from it at that
     * time.
     */
    private val commonValues = MonthViewFactory.createMetrics(context)
    protected val lineSize = commonValues.density
    protected val cellPadding = commonValues.cellPadding
    protected val dayLeftOrTopPadding = commonValues.dayLeftOrTopPadding
    protected val weekPadding = commonValues.weekPadding
    protected val spacingBetweenDayAndEvents = commonValues.spacingBetweenDayAndEvents
    /**
     * These five geometry fields, together with weekAreaHeight, are written only by
     * updateCellLayout.
     */
    protected var cellWidth = 0f
    protected var cellHeight = 0f
    protected var eventAreaWidth = 0f
    protected var eventAreaHeight = 0f
    protected var lineBottomOfHeaderHeight = 0f

    protected val paintWeekText = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val paintWeekSaturdayText = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val paintWeekSundayText = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val paintDayWeekday = Paint(Paint.ANTI_ALIAS_FLAG)

    val baseWeekTextSize = resources.getDimension(R.dimen.weekTextSizeForMonthly)
    /**
     * 13dp converted to pixels with the display density. At density 2 this gives 26px.
     */
    val baseDayTextSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        13f,
        resources.displayMetrics
    )
    val baseEventCountAndLunarDateTextSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        10f,
        resources.displayMetrics
    )
    val baseEventTextSize = resources.getDimension(R.dimen.eventTextSizeForMonthly)

    /**
     * Hands the paints, paddings, view size, viewType and theme (which may be null) to
     * createLayout. It then copies the result into the geometry fields so that all of them change
     * together.
     */
    protected fun updateCellLayout(
        viewWidth: Int,
        viewHeight: Int,
        theme: ScheduleMonthlyTheme?
    ) {
        MonthViewFactory.createLayout(
            paintWeekText, paintDayWeekday, weekPadding, cellPadding, spacingBetweenDayAndEvents,
            viewWidth, viewHeight, lineSize, viewType, theme
        ).let {
            cellWidth = it.dayWidth
            cellHeight = it.rowHeight
            eventAreaWidth = it.innerWidth
            eventAreaHeight = it.innerHeight
            weekAreaHeight = it.weekHeaderHeight
            lineBottomOfHeaderHeight = it.headerPadding
        }
    }

    companion object
}
