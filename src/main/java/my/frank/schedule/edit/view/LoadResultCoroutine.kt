/*
 * Awaits pickSelection with a SelectionCallback, then launches showSaveResult with its integer
 * result on the main dispatcher.
 */
package my.frank.schedule.edit.view

import app.inputform.BlockingDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.loadResult(
	calendar:AddScheduleGoogleCalendar3,
	dialog: BlockingDialogFragment
)
{
	val result = calendar.pickSelection(
		SelectionCallback(calendar)
	)
	launch(Dispatchers.Main)
	{
		showSaveResult(dialog, result, calendar)
	}
}
