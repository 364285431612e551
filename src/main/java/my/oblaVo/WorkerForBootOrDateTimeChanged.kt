/*
 * A WorkManager job that calls AlarmScheduler.scheduleAll and then ScheduleUtils.restoreSchedules,
 * reporting success whenever both calls return without throwing.
 */
package my.oblaVo

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import util.AlarmScheduler
import util.ScheduleUtils

class WorkerForBootOrDateTimeChanged(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        AlarmScheduler.scheduleAll(context)
        ScheduleUtils.restoreSchedules(context)

        return Result.success()
    }
}
