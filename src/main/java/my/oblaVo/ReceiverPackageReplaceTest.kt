/*
 * Logs a fixed message for every broadcast it receives, ignores the intent and schedules no work.
 */
package my.oblaVo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import logging.AppLogger

class ReceiverPackageReplaceTest : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.getLogger("sdfgdswert").log("ReceiverPackageReplaceTest()")
    }
}
