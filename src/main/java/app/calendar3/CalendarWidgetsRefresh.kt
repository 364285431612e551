package app.calendar3

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import my.appWidget.dailyAndMemo.WorkerUpdateAppWidgetDailyAndMemoForMidnight
import my.appWidget.monthly.WorkerUpdateAppWidgetMonthlyForMidnight
import my.appWidget.weekly.WorkerUpdateAppWidgetWeeklyForMidnight
import my.appWidget.yearly.WorkerUpdateAppWidgetYearlyForMidnight

/**
 * Sets every calendar widget (monthly, weekly, yearly, daily and memo) back to the current date and redraws it,
 * through each kind's midnight update worker. Each kind runs as unique work under its worker's name, so a newer
 * request replaces one still waiting.
 */
fun updateAllCalendarWidgets(context: Context) {
    val workers: List<Class<out ListenableWorker>> = listOf(
        WorkerUpdateAppWidgetMonthlyForMidnight::class.java,
        WorkerUpdateAppWidgetWeeklyForMidnight::class.java,
        WorkerUpdateAppWidgetYearlyForMidnight::class.java,
        WorkerUpdateAppWidgetDailyAndMemoForMidnight::class.java
    )
    val workManager = WorkManager.getInstance(context)
    workers.forEach { workerClass ->
        workManager.enqueueUniqueWork(
            workerClass.simpleName,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(workerClass).build()
        )
    }
}
