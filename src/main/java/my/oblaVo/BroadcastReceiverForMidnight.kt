/*
 * On any broadcast it receives, without checking the intent's action, enqueues one run of
 * WorkerForExecuteNextMidnight as unique one-time WorkManager work.
 */
package my.oblaVo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

/**
 * 一个广播接收器：把 WorkerForExecuteNextMidnight 丢进工作队列。
 */

class BroadcastReceiverForMidnight : BroadcastReceiver() {

    // ExistingWorkPolicy.REPLACE 当这个任务丢进工作队列后，如果队列里已经有个同名的任务，就替换掉这个任务。
    override fun onReceive(context: Context, intent: Intent) {
        // The builder is held as the generic WorkRequest.Builder type, but build() still returns
        // the OneTimeWorkRequest that beginUniqueWork requires.
        val workRequest: WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> =
            OneTimeWorkRequest.Builder(WorkerForExecuteNextMidnight::class.java)
        val workManager = WorkManager.getInstance(context)
        workManager
            .beginUniqueWork("forExecuteNextMidnight", ExistingWorkPolicy.REPLACE, workRequest.build())
            .enqueue()
    }
}
