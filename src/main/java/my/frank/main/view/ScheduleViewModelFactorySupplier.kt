/*
 * Supplies a new ScheduleViewModelFactory on every call, as a function object.
 */
package my.frank.main.view

import app.schedule.viewmodel.ScheduleViewModelFactory

internal object ScheduleViewModelFactorySupplier : () -> ScheduleViewModelFactory {

    override fun invoke(): ScheduleViewModelFactory = ScheduleViewModelFactory()
}
