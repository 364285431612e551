/*
 * Draws a month-style calendar grid as a custom View. The top strip holds the weekday names, and
 * below it the items fill 7-column rows in order, one cell per item. Each cell shows the day
 * number, up to three event markers under it, and a rounded outline when it is the selected date.
 * setData replaces every input and redraws. setSelectedDate moves only the outline. onDraw
 * recomputes the cell sizes from the canvas on every pass, so no layout step has to run first.
 * Colors are read once from the widget theme preference at construction.
 */
package my.frank.schedule.dayList.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.calendar.model.DayListFormItem
import app.calendar3.DateTextFormatter
import app.calendar3.formatCalendarIso
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.parseDateToCalendar

import my.Frank.R

import java.util.ArrayList
import java.util.Calendar

class ViewWeekDays2(context: Context, attributeSet: AttributeSet,) : View(context, attributeSet) {
    /**
     * Item index sets the cell position: column index % 7, row index / 7.
     */
    private var items: List<DayListFormItem> = ArrayList()
    private val displayMetrics: DisplayMetrics = resources.displayMetrics
    private val density = displayMetrics.density
    /**
     * Scaled as sp, so the day numbers follow the user's font size, while the weekday header below
     * is sized in dp and does not.
     */
    private val textSize: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 12f, displayMetrics
    )
    private val dayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = this@ViewWeekDays2.textSize
        textAlign = Paint.Align.CENTER
    }

    private val eventPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    }
    private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
    }

    /**
     * Used as both width and height of each square marker, and as the corner radius of timed-event
     * markers.
     */
    private val eventWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics
    )
    private val eventGap = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics
    )
    private val eventMarginTop = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics
    )
    /**
     * Height kept at the top of the view for the weekday names; day rows start below it.
     */
    private var weekHeaderHeight: Float = resources.getDimension(R.dimen.dayListWeekTextAreaHeight)
    private val weekTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
        )
        textAlign = Paint.Align.CENTER
    }


    /**
     * Loaded on first use; each draw tints and sizes a fresh copy from constantState so the shared
     * instance keeps its own state.
     */
    private val drawablePlus: Drawable? by lazy {
        ResourcesCompat.getDrawable(resources, R.drawable.ic_add_very_thick, null)
    }

    /**
     * Reused by every getTextBounds call in onDraw instead of allocating a Rect per frame.
     */
    private val textBounds = Rect()

    private var dimUnselected: Boolean = false
    /**
     * Compared with Calendar.MONTH, which counts from 0, so the month must be zero-based (January
     * = 0); a null year or month matches no cell.
     */
    private var selectedYear: Int? = 0
    private var selectedMonth: Int? = 0
    /**
     * Kept as the formatted string and compared with each item's date string, both by equality and
     * by string order.
     */
    private var selectedDate: String = ""
    private var weekDayColor: Int = 0
    private var saturdayColor: Int = 0
    private var sundayColor: Int = 0
    private var selectedDateColor: Int = 0


    /**
     * Rewritten on each onDraw, so it reads 0 until the first draw.
     */
    var cellWidth = 0f
    var cellHeight = 0f

    init {
        applyColors()
    }

    /**
     * Theme value 1 picks the light color set and any other value the Dark set; it runs only from
     * init, so a later theme change is not picked up here.
     */
    private fun applyColors() {
        val widgetTheme = getWidgetThemeFromPrefs(context)
        if (widgetTheme == 1) {
            weekDayColor = resources.getColor(R.color.dayListWeekDaysWeekDay, null)
            saturdayColor = resources.getColor(R.color.dayListWeekDaysSaturday, null)
            sundayColor = resources.getColor(R.color.dayListWeekDaysSunday, null)
            selectedDateColor = resources.getColor(R.color.dayListWeekDaysSelectedDate, null)
            weekTextPaint.color = resources.getColor(R.color.dayListWeekDaysWeekText, null)

        } else {
            weekDayColor = resources.getColor(R.color.dayListWeekDaysWeekDayDark, null)
            saturdayColor = resources.getColor(R.color.dayListWeekDaysSaturdayDark, null)
            sundayColor = resources.getColor(R.color.dayListWeekDaysSundayDark, null)
            selectedDateColor = resources.getColor(R.color.dayListWeekDaysSelectedDateDark, null)
            weekTextPaint.color = resources.getColor(R.color.dayListWeekDaysWeekTextDark, null)
        }
        selectionPaint.color = selectedDateColor
    }

    /**
     * When the year or month is left out it becomes null, so with isDimming every cell is drawn
     * dimmed.
     */
    fun setData (
        items: List<DayListFormItem>,
        isDimming: Boolean,
        calendarSelectedDate: Calendar,
        selectedYear: Int? = null,
        selectedMonth: Int? = null
    ) {
        this.items = items
        this.dimUnselected = isDimming
        selectedDate = formatCalendarIso(calendarSelectedDate)
        this.selectedYear = selectedYear
        this.selectedMonth = selectedMonth
        invalidate()
    }

    /**
     * Items stay unchanged; the first and last item dates serve as the shown range, which assumes
     * the items are sorted by date.
     */
    fun setSelectedDate(calendarSelectedDate: Calendar) {
        val prevSelectedDate = selectedDate
        selectedDate = formatCalendarIso(calendarSelectedDate)
        // Redraw only if the old or the new selected date lies within the shown range
        val needsRedraw = items.size > 0 &&
            ((items.first().date <= prevSelectedDate && prevSelectedDate <= items.last().date) ||
             (items.first().date <= selectedDate && selectedDate <= items.last().date))
        if (needsRedraw) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val customYear = selectedYear
        val customMonth = selectedMonth

        // Example: a 700 px wide canvas gives cellWidth 100; 42 items give 6 rows, so a 660 px
        // height with a 60 px header gives cellHeight 100.
        cellWidth = canvas.width / 7f
        val week = items.size / 7f
        cellHeight = (canvas.height - weekHeaderHeight) / week

        // Draw week days
        val weekDayTextHeight: Int // in Pixels
        // week header area
        weekTextPaint.getTextBounds("Mon", 0, 3, textBounds)
        weekDayTextHeight = textBounds.height()
        val weekDays = DateTextFormatter(context).weekdayNamesOrdered()
        // drawText takes the baseline, so the text height is added back after centering: header
        // 60, text 20 gives (60 - 20) / 2 + 20 = 40.
        val weekDayTextY = (weekHeaderHeight - weekDayTextHeight) / 2 + weekDayTextHeight
        weekDays.forEachIndexed { index, weekday ->
            val weekDayTextX = (index % 7) * cellWidth + cellWidth / 2
            canvas.drawText(weekday, weekDayTextX, weekDayTextY, weekTextPaint)
        }
        // below the week header area
        dayTextPaint.getTextBounds("21", 0, 2, textBounds)
        val textWidth = textBounds.width()
        val textHeight = textBounds.height()
        // Height of one cell's content block: the day text, the gap above the markers and the
        // marker row.
        val heightEventItem = eventMarginTop + textHeight + eventWidth
        // horizontal offset of the day text inside its cell
        val boxDrawableLeft = (cellWidth - textWidth) / 2f
        // corner radius of the selected date box
        val boxPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics)
        // DateItems
        for (index in items.indices) {
            val itemData = items[index]
            val eventSize = itemData.events.size

            // Data date
            val calDataDate = parseDateToCalendar(itemData.date)

            // year and month of the date
            val dataYear = calDataDate.get(Calendar.YEAR)
            val dataMonth = calDataDate.get(Calendar.MONTH)

            // cell properties
            val cellCol = index % 7
            val cellRow = index / 7
            val isSelectedPeriod = customYear == dataYear && customMonth == dataMonth
            // Dimming all of the items in the cell outside the selected period
            val alpha = if (isSelectedPeriod || !dimUnselected) 255 else 90

            // Cell
            val cellLeft = cellWidth * cellCol
            val cellCenter = cellLeft + cellWidth / 2f

            // Centers that block vertically in the cell: cellHeight 100 with a 30 px block starts
            // 35 px below the row top.
            val cellEventTop = weekHeaderHeight + cellRow * cellHeight + (cellHeight - heightEventItem) / 2f
            // Used as the day text baseline, so the text sits just above the marker row.
            val cellEventBottom = cellEventTop + textHeight

            // Events
            var dayPriorityEvent = itemData.events.any { it.priority == "V" }
            // Helper for starting position of the events of the cell
            val eventX = when {
                // single event
                eventSize == 1 -> cellLeft + (cellWidth - eventWidth) / 2f
                // two events
                eventSize == 2 -> cellLeft + (cellWidth - (eventWidth * 2 + eventGap)) / 2f
                // three events
                eventSize >= 3 -> cellLeft + (cellWidth - (eventWidth * 3 + eventGap * 2)) / 2f
                else -> cellLeft
            }
            val eventY = cellEventTop + textHeight
            // At most three slots are drawn. With more than three events the third slot holds the
            // "+" icon.
            for (eventIndex in 0 until minOf(eventSize, 3)) {
                val dayEvent = itemData.events[eventIndex]

                // Slot n starts n markers and n gaps to the right, e.g. slot 2 at eventX + 8 + 2.
                val left = eventX + eventIndex * eventGap + eventIndex * eventWidth
                val right = left + eventWidth
                val top = eventY + eventMarginTop
                val bottom = top + eventWidth

                // Set before the branch because the "+" icon takes its tint from this paint, so it
                // carries the third event's color.
                eventPaint.color = dayEvent.eventColor
                eventPaint.alpha = alpha
                // With four or more events, the third slot shows the icon instead of a marker, and
                // the break ends the loop.
                if (eventSize > 3 && eventIndex >= 2) {
                    // Draw "+" icon for additional events
                    drawablePlus?.let { drawable ->
                        val plusDrawable: Drawable? = drawable.constantState?.newDrawable()
                        if (plusDrawable != null) {
                            plusDrawable.setBounds(
                                left.toInt(),
                                top.toInt(),
                                right.toInt(),
                                bottom.toInt()
                            )
                            // SRC_ATOP paints the event color only where the icon has pixels, so
                            // it keeps its shape.
                            plusDrawable.colorFilter =
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    eventPaint.color, BlendModeCompat.SRC_ATOP
                                )
                            plusDrawable.alpha = alpha
                            plusDrawable.draw(canvas)
                        }
                    }
                    break
                } else {
                    // Draw the event marker
                    if (dayEvent.isAllDay) {
                        canvas.drawRect(left, top, right, bottom, eventPaint)
                    } else {
                        // Draw a rounded rectangle for events with a time
                        canvas.drawRoundRect(
                            left, top, right, bottom, eventWidth, eventWidth, eventPaint
                        )
                    }
                }
                // events with priority "V" color the day like a Sunday
                if (dayEvent.priority == "V") {
                    dayPriorityEvent = true
                }

            }
            // Draw the day of the month (day type 2 uses the Sunday color, 1 the Saturday color)
            dayTextPaint.color =
                if (itemData.dayType == 2 || dayPriorityEvent) sundayColor
                else if (itemData.dayType == 1) saturdayColor
                else weekDayColor
            // same alpha as box and events
            dayTextPaint.alpha = alpha
            val dayTitleX = cellCenter
            val dayTitleY = cellEventBottom
            
            // The paint is shared by all cells, so both branches reset flags and typeface;
            // otherwise today's bold underline would carry into later cells.
            if (itemData.isToday) {
                // make text bold and underlined
                dayTextPaint.apply {
                    flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
            } else {
                // make text normal
                dayTextPaint.apply {
                    flags = Paint.ANTI_ALIAS_FLAG
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                }
            }
            canvas.drawText(itemData.dayString, dayTitleX, dayTitleY, dayTextPaint)

            // Paint for the selected date box
            if (itemData.date == selectedDate) {
                val horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics)
                val verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics)
                // The box spans the width of the sample "21" plus 8 dp on each side, whatever the
                // actual day text is.
                val boxLeft = cellLeft + boxDrawableLeft
                val boxRight = boxLeft + textWidth
                val boxTop = cellEventTop - verticalPadding
                // With at least one event the box reaches down past the marker row; otherwise it
                // ends at the text baseline.
                val boxBottom = if (eventSize >= 1) {
                    // Include the event markers
                    cellEventTop + heightEventItem
                } else {
                    // Day text only
                    cellEventBottom
                }
                // The outline dims with the rest of the cell.
                selectionPaint.alpha = alpha
                canvas.drawRoundRect(
                    boxLeft - horizontalPadding,
                    boxTop,
                    boxRight + horizontalPadding,
                    boxBottom + verticalPadding,
                    boxPadding,
                    boxPadding,
                    selectionPaint
                )
            }
        }
    }

    companion object
}
