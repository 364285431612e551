/*
 * Dismisses the dialog, then acts on the result code: 0 finishes the calendar with a result, 1
 * shows a failure toast, and any other code does nothing more.
 */
package my.frank.schedule.edit.view

import android.widget.Toast
import app.inputform.BlockingDialogFragment
import my.Frank.R

internal fun showSaveResult(
	dialog: BlockingDialogFragment,
	result:Int,
	calendar: AddScheduleGoogleCalendar3
)
{
	dialog.dismiss()
	if (result == 0)
	{
		calendar.finishWithResult()
	}
	else if (result == 1)
	{
		Toast.makeText(
			calendar,
			R.string.google_calendar_schedule_save_failed_msg,
			Toast.LENGTH_SHORT
		).show()
	}
}
