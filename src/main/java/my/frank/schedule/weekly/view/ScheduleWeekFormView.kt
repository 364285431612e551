/*
 * Draws the week's day grid with weekCanvasUtil on top of the base drawing. updateTheme sets the
 * selected index and then applies the theme, the same as in the content view.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import app.schedule.ScheduleWeeklyTheme

class ScheduleWeekFormView : BaseWeekCanvasView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        weekCanvasUtil.drawDayGrid(canvas, items)
    }

    fun updateTheme(type: Int, scheduleWeeklyTheme: ScheduleWeeklyTheme) {
        weekCanvasUtil.setSelectedIndex(type)
        weekCanvasUtil.applyTheme(scheduleWeeklyTheme)
    }
}
