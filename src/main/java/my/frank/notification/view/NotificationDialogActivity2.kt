/*
 * Hosts AlertsDialogFragment in an activity with the dialog theme. The activity finishes when
 * onDismiss is called through AlertDismissListener. Like the list dialog, it keeps the back key
 * from the default handling and cancels the notification with the same fixed id on destroy.
 */
package my.frank.notification.view

import android.app.NotificationManager
import android.os.Bundle
import android.view.KeyEvent
import alerts.AlertDismissListener
import app.alerts.ui.AlertsDialogFragment
import app.calendar3.applyDialogTheme
import my.frank.BaseCalendarActivity

class NotificationDialogActivity2 : BaseCalendarActivity(), AlertDismissListener {

    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onDismiss() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyDialogTheme(this)

        super.onCreate(savedInstanceState)

        // Shown only on a fresh start, because after recreation the fragment manager restores the
        // existing dialog.
        if (savedInstanceState == null) AlertsDialogFragment().show(supportFragmentManager, null)
    }

    override fun onDestroy() {
        super.onDestroy()

        notificationManager.cancel(77856784)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> false
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
