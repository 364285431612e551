/*
 * Draws a week's events and turns touches into callbacks. On ACTION_DOWN it records the event
 * rectangle and the day cell under the finger, and the event takes priority as the target.
 * ACTION_MOVE reports when the finger leaves the target. ACTION_UP fires viewClickedCallback if
 * the finger lifts inside it, and ACTION_CANCEL releases the press. Hit areas come from
 * weekCanvasUtil. findItemRect and findCellRect let callers locate an event or a day on screen.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import app.drawinfo.CellBoundInfo
import app.drawinfo.EventBoundInfo
import app.log.Logger
import app.schedule.ScheduleWeeklyTheme

class ScheduleWeekContentView : BaseWeekCanvasView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    // 0 when an event was touched down, 1 when only a day cell was
    private var touchTargetType: Int? = null
    /**
     * Stored even when an event is the target, so an event click can still report its day's date.
     */
    private var touchedCellInfo: CellBoundInfo? = null
    private var touchedEventInfo: EventBoundInfo? = null

    /**
     * Invoked at the end of every onDraw, after the events are drawn.
     */
    var drawFinishedCallback : (() -> Unit)? = null
    var viewTouchDownCallback : ((Rect) -> Unit)? = null
    var viewTouchUpOrOutsideCallback : (() -> Unit)? = null
    /**
     * Receives the date, event id, event begin and rect. For a day-cell click, id and begin are
     * null.
     */
    var viewClickedCallback : ((String?, Int?, Long?, Rect?) -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        weekCanvasUtil.drawEvents(canvas, items)
        drawFinishedCallback?.invoke()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cleared so that targets from an earlier gesture are never reported.
                touchTargetType = null
                touchedEventInfo = null
                touchedCellInfo = null

                val touchX = event.x.toInt()
                val touchY = event.y.toInt()
                // If event areas overlap, the first one in the list that contains the point wins.
                weekCanvasUtil.getEventHitAreas()?.firstOrNull { it.rect.contains(touchX, touchY) }
                    ?.let { eventBoundInfo ->
                        touchedEventInfo = eventBoundInfo
                        touchTargetType = 0
                        viewTouchDownCallback?.invoke(eventBoundInfo.rect)
                    }

                weekCanvasUtil.getDayHitAreas()?.firstOrNull { it.rect.contains(touchX, touchY) }
                    ?.let { cellBoundInfo ->
                        touchedCellInfo = cellBoundInfo
                        // The cell becomes the target only when no event was hit, so only one
                        // touch-down callback fires.
                        if (touchTargetType == null) {
                            touchTargetType = 1
                            viewTouchDownCallback?.invoke(cellBoundInfo.rect)
                        }
                    }

                // Consuming ACTION_DOWN makes the view receive the MOVE and UP events that follow.
                return true
            }

            MotionEvent.ACTION_UP -> {
                val touchX = event.x.toInt()
                val touchY = event.y.toInt()
                // A cell click needs no event click, a cell target, and a release inside the cell
                // recorded at touch-down.
                val eventClicked = touchedEventInfo?.rect?.contains(touchX, touchY) == true
                val cellClicked = !eventClicked && touchTargetType == 1
                        && touchedCellInfo?.rect?.contains(touchX, touchY) == true
                Logger.getTree("dgihbweoithwoe").info("eventClicked: $eventClicked" +
                        " cellClicked: $cellClicked")
                if (touchTargetType == 0 && eventClicked) {
                    viewTouchUpOrOutsideCallback?.invoke()
                    viewClickedCallback?.invoke(
                        touchedCellInfo?.date,
                        touchedEventInfo?.id,
                        touchedEventInfo?.begin,
                        touchedEventInfo?.rect
                    )
                } else if (cellClicked) {
                    viewTouchUpOrOutsideCallback?.invoke()
                    viewClickedCallback?.invoke(
                        touchedCellInfo?.date,
                        null,
                        null,
                        touchedCellInfo?.rect
                    )
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // Nothing was pressed when touchTargetType is null, so there is no press to
                // release.
                if (touchTargetType != null) {
                    viewTouchUpOrOutsideCallback?.invoke()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val touchX = event.x.toInt()
                val touchY = event.y.toInt()
                // This fires on every move outside the target without clearing it. If the finger
                // comes back inside and lifts there, it still counts as a click.
                when (touchTargetType) {
                    0 -> {
                        if (touchedEventInfo?.rect?.contains(touchX, touchY) == false) {
                            viewTouchUpOrOutsideCallback?.invoke()
                        }
                    }

                    1 -> {
                        if (touchedCellInfo?.rect?.contains(touchX, touchY) == false) {
                            viewTouchUpOrOutsideCallback?.invoke()
                        }
                    }
                }
            }
        }

        // Only ACTION_DOWN returns early. Every other action also goes to the superclass.
        return super.onTouchEvent(event)
    }

    /**
     * Returns the event's own rect tagged 0 if it has a hit area. Otherwise it returns the
     * day-cell rect tagged 1 for a day whose eventList holds that id and begin. It returns null
     * when neither is found.
     */
    fun findItemRect(eventId: Int, begin: Long) : Pair<Rect, Int>? {
        val itemRect = weekCanvasUtil.getEventHitAreas()?.firstOrNull {
            it.id == eventId && it.begin == begin
        }?.rect
        Logger.getTree("dghewoithwet")
            .info("findItemOrItemCellRect() eventBoundInfos is null: ${weekCanvasUtil.getEventHitAreas() == null}")
        if (itemRect != null) {
            return itemRect to 0
        }
        var cellRect: Rect? = null
        if (items != null) {
            items!!.forEachIndexed { index, info ->
                if (index == 7) return@forEachIndexed
                if (
                    info.eventList.any { item ->
                        item != null && item.eventId == eventId && item.begin == begin
                    }
                ) {
                    cellRect = weekCanvasUtil.getDayHitAreas()?.get(index)?.rect
                }
            }
        }
        Logger.getTree("dghewoithwet")
            .info("findItemOrItemCellRect() cellBoundInfos is null: ${weekCanvasUtil.getDayHitAreas() == null}")
        if (cellRect != null) {
            return cellRect!! to 1
        }
        return null
    }

    fun findCellRect(date: String): Rect? {
        // Returns null on reaching index 7, so only the first seven day cells can match the date.
        weekCanvasUtil.getDayHitAreas()?.forEachIndexed { i, cell ->
            if (i == 7) return null
            if (cell.date == date && i < 8) {
                return cell.rect
            }
        }
        return null
    }

    /**
     * Sets the selected index before applying the theme.
     */
    fun updateTheme(type: Int, scheduleWeeklyTheme: ScheduleWeeklyTheme) {
        weekCanvasUtil.setSelectedIndex(type)
        weekCanvasUtil.applyTheme(scheduleWeeklyTheme)
    }

    companion object
}
