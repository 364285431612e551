/*
 * Calls a lazily built DateTextFormatter's applyDialogTheme on every creation, before the base
 * activity's onCreate runs.
 */
package app.ui

import android.os.Bundle
import app.calendar3.DateTextFormatter
import my.frank.BaseCalendarActivity

abstract class LazyHelperActivity : BaseCalendarActivity() {

    private val helper by lazy {
        DateTextFormatter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        helper.applyDialogTheme()
        super.onCreate(savedInstanceState)
    }

}
