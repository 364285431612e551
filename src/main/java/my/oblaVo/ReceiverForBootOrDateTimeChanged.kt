/*
 * Logs every broadcast action it receives. For seven package, boot, date, time and time-zone
 * actions, it enqueues WorkerForBootOrDateTimeChanged as unique one-time work, and it ignores any
 * other action.
 */
package my.oblaVo

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import logging.AppLogger

/**
 * 在开机、应用安装/更新、日期、时间或时区变化时，把 WorkerForBootOrDateTimeChanged 丢进工作队列。
 */
class ReceiverForBootOrDateTimeChanged : BroadcastReceiver() {

    @SuppressLint("ApplySharedPref")
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Logging happens before the action filter, so actions that schedule nothing are logged
        // too.
        AppLogger.getLogger("sdfgdswert").log("$action onReceive()")
        if (
            Intent.ACTION_PACKAGE_ADDED == action ||
                Intent.ACTION_PACKAGE_REPLACED == action ||
                Intent.ACTION_MY_PACKAGE_REPLACED == action ||
                Intent.ACTION_BOOT_COMPLETED == action ||
                Intent.ACTION_DATE_CHANGED == action ||
                Intent.ACTION_TIME_CHANGED == action ||
                Intent.ACTION_TIMEZONE_CHANGED == action
        ) {
            val workRequest: WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> =
                OneTimeWorkRequest.Builder(WorkerForBootOrDateTimeChanged::class.java)
            val workManager = WorkManager.getInstance(context)
            // Under the unique name with REPLACE, a boot and a time change arriving close together
            // leave one pending run instead of two, because the earlier unfinished request is
            // cancelled.
            workManager
                .beginUniqueWork("forBootOrDateTimeChanged", ExistingWorkPolicy.REPLACE, workRequest.build())
                .enqueue()
        }
    }
}
