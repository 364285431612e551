/*
 * Saves the selection at index, then dismisses the dialog even after its state was saved.
 */
package my.frank.schedule.edit.view

import app.inputform.BlockingDialogFragment

private fun saveAndDismiss(
	calendar: AddScheduleGoogleCalendar3,
	index:Int,
	dialog: BlockingDialogFragment
)
{
	calendar.saveSelection(index)
	dialog.dismissAllowingStateLoss()
}
