/*
 * Shows a short toast saying editing is complete, then closes the activity with finish.
 */
package my.frank.schedule.edit.view

import android.widget.Toast
import my.Frank.R

internal suspend fun AddScheduleGoogleCalendar3.showCompletionToast() {
    Toast.makeText(this, R.string.schedule_editing_has_been_completed, Toast.LENGTH_SHORT).show()
    finish()  // 結束這個 Activity
}
