/*
 * Confirms deletion of imported holidays. On a positive answer it finds every anniversary stored
 * under the holiday fragment's code and removes each one with its reminder. It then marks the data
 * as changed, refreshes whichever Frank view is active and shows a toast.
 */
package my.frank

import android.widget.Toast
import common.ChangeNotifier
import database.AnniversaryDatabase
import dialog.DialogBuilder
import dialog.FrankDialogFragment
import holiday.HolidayFragment
import my.Frank.R

class DeleteHolidaysCallback internal constructor(
    private val frank: Frank,
    private val holidayFragment: HolidayFragment,
    requestCode: Int): DialogBuilder.Callback(requestCode) {

    override fun onPositive(fragment: FrankDialogFragment) {
        val cursor = AnniversaryDatabase.getInstance(frank)
            ?.queryByHolidayCode(holidayFragment.code)
        // A null cursor or one with no rows skips everything, including the refresh and the toast,
        // but super.onPositive still runs.
        if (cursor != null) {
            if (cursor.count > 0) {
                do {
                    val anniversaryID = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                    AnniversaryDatabase.getInstance(frank)?.removeById(anniversaryID)
                    AnniversaryDatabase.getInstance(frank)?.removeReminder(anniversaryID)
                } while (cursor.moveToNext())
                holidayFragment.showStatus(frank.resources.getString(R.string.import_holidays))
                BaseActivity.dataChanged = true
                ChangeNotifier.notifyChanged(true)
                // View mode 0 redraws the main view and 1 the daily schedule; other modes rely
                // only on the change flag and notification set above.
                when (Frank.getViewModeOf(frank)) {
                    0 -> {
                        frank.refreshView(false)
                        BaseActivity.dataChanged = true
                    }
                    1 -> {
                        frank.refreshDailySchedule(false)
                        BaseActivity.dataChanged = true
                    }
                    else -> { /* do nothing */ }
                }
                Toast.makeText(frank, frank.resources.getString(R.string.delete_complete),
                    Toast.LENGTH_SHORT).show()
            }
            cursor.close()
        }
        super.onPositive(fragment)
    }

    override fun onDismiss(fragment: FrankDialogFragment) {
        super.onDismiss(fragment)
    }
}
