/*
 * Shows the description passed in the launching intent inside a DescriptionDialogFragment. The
 * host activity applies the dialog theme before super.onCreate so the window gets the dialog
 * style.
 */
package my.frank.notification.view

import android.os.Bundle
import app.alerts.ui.DescriptionDialogFragment
import app.calendar3.applyDialogTheme
import my.frank.BaseCalendarActivity

class DescriptionDialogActivity : BaseCalendarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        applyDialogTheme(this)

        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the shown dialog, so showing it again
        // would stack a second copy.
        if (savedInstanceState != null) return

        val description = intent.getStringExtra("description")
        val dialogFragment = DescriptionDialogFragment()
        dialogFragment.arguments = Bundle().apply {
            putString("description", description)
        }
        dialogFragment.show(supportFragmentManager, null)
    }

}
