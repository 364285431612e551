package my.frank.main.view

import my.Frank.Frank
import my.frank.BaseCalendarActivity

/**
 * Updates Frank's schedule, then clears the activity-wide resultOk flag.
 */
internal fun refreshState(frank: Frank) {
    frank.updateSchedule()
    BaseCalendarActivity.resultOk = false
}
