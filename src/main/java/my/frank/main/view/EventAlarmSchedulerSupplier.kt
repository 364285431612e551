/*
 * Supplies a new EventAlarmScheduler on every call, as a function object.
 */
package my.frank.main.view

import app.reminder.EventAlarmScheduler

internal object EventAlarmSchedulerSupplier : () -> EventAlarmScheduler {

    override fun invoke(): EventAlarmScheduler = EventAlarmScheduler()
}
