/*
 * Starts a holiday import once the user confirms. If Frank.canAccessCalendar allows it, a
 * non-cancelable spinner dialog is shown and handed to a HolidayImportTask that runs with the
 * fragment's region and code. When that dialog is dismissed, the active view is refreshed, change
 * flags are raised, the spinner selection is reapplied and a toast is shown. If access is refused,
 * only a toast appears and super.onPositive is not called.
 */
package my.frank

import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.Toast
import common.ChangeNotifier
import dialog.DialogBuilder
import dialog.FrankDialogFragment
import holiday.HolidayFragment
import holiday.HolidayImportTask
import my.Frank.R

class ImportHolidaysCallback internal constructor(
    private val frank: Frank,
    private val holidayFragment: HolidayFragment,
    requestCode: Int): DialogBuilder.Callback(requestCode) {

    private fun onImportDismissed(fragmentHoliday: HolidayFragment, frank: Frank, di: DialogInterface) {
        fragmentHoliday.showStatus(frank.resources.getString(R.string.delete))
        when (Frank.getViewModeOf(frank)) {
            0 -> {
                frank.refreshView(false)
                BaseActivity.dataChanged = true
                ChangeNotifier.notifyChanged(true)
            }
            1 -> {
                frank.refreshDailySchedule(false)
                BaseActivity.dataChanged = true
                ChangeNotifier.notifyChanged(true)
            }
            else -> { /* do nothing */ }
        }
        val spinner = fragmentHoliday.spinner!!
        fragmentHoliday.updateSelection(spinner.selectedItemPosition)
        Toast.makeText(frank, frank.resources.getString(R.string.import_complete), Toast.LENGTH_SHORT).show()
    }

    override fun onPositive(fragment: FrankDialogFragment) {
        val frank = frank
        val ret = Frank.canAccessCalendar(frank, frank)
        if (ret) {
            val importDialog = ProgressDialog(frank).apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                setMessage(frank.resources.getString(R.string.importing_holidays))
                max = 1
                setCancelable(false)
                // All post-import work hangs on this listener, so it runs only once the dialog is
                // dismissed.
                setOnDismissListener { di: DialogInterface ->
                    onImportDismissed(holidayFragment, frank, di) }
            }
            importDialog.show()
            val task = HolidayImportTask(frank, importDialog)
            // The task argument joins region and code with a dot, so region R and code C give
            // "R.C".
            task.execute("${holidayFragment.region}.${holidayFragment.code}")
            super.onPositive(fragment)
        } else {
            Toast.makeText(frank, frank.resources.getString(R.string.device_is_not_connected_to_the_network), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDismiss(fragment: FrankDialogFragment) {
        super.onDismiss(fragment)
    }
}
