/*
 * Function object that, when invoked, reschedules event alarms for the given Frank instance.
 */
package my.frank

import app.reminder.EventAlarmScheduler
import my.Frank.Frank

internal class RefreshAction(private val frank: Frank): () -> Unit {

    override fun invoke() {
        runAction()
    }

    fun runAction() {
        EventAlarmScheduler().rescheduleAlarm(frank)
    }
}
