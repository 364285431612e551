/*
 * Wraps a lazily created MonthView2 in a View: updateItems stores the day items and passes them,
 * with the size, viewType and theme, to MonthView2.updateEvents, and onDraw asks MonthView2 to
 * paint the same items. The callback given to MonthView2 runs on the main dispatcher and either
 * makes the view visible or, if it already is, invalidates it, so a redraw follows in both cases.
 */
package my.frank.schedule.monthly.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.calendar.monthly.MonthView2
import calendar.model.DayInfoForMonthly
import app.schedule.theme.ScheduleMonthlyTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduleMonthlyContentView : View {
    companion object

    private var items: List<DayInfoForMonthly>? = null
    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null
    var viewType = 0

    private val canvasUtil: MonthView2 by lazy {
        MonthView2(context) {
            CoroutineScope(Dispatchers.Main).launch {
                // Force redraw the screen
                if (visibility != View.VISIBLE) visibility = View.VISIBLE else invalidate()
            }
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * width and height default to the view's current size, which is 0 before the first layout
     * pass, so callers that run earlier must pass the size explicitly.
     */
    fun updateItems(items: List<DayInfoForMonthly>, flag: Boolean, width: Int = getWidth(), height: Int = getHeight()) {
        this.items = items
        // viewType and scheduleMonthlyTheme are read here as they stand, so set them before
        // calling this.
        canvasUtil.updateEvents(items, flag, width, height, viewType, scheduleMonthlyTheme)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvasUtil.draw(canvas, items, viewType, scheduleMonthlyTheme, isMonthly = false)
    }

    /**
     * The theme goes only to MonthView2; the scheduleMonthlyTheme field is left unchanged.
     */
    fun setColorAndAttribute( scheduleMonthlyTheme: ScheduleMonthlyTheme ) {
        canvasUtil.applyTheme(scheduleMonthlyTheme = scheduleMonthlyTheme)
    }
}
