package my.Frank;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Edit or delete (item 0 or 1) of a row of the day list for the device calendar.
 */
class TaskActionListener implements DialogInterface.OnClickListener {
	private final DailyTaskList activity;
	private final int position;

	TaskActionListener(DailyTaskList activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.openItem(position, activity.taskIds.get(position));
		} else if (which == 1) {
			DeleteAllEventsListener.delete(activity, position);
			activity.refreshList(true);
			activity.isDataChanged = true;
			activity.setResult(Activity.RESULT_OK, activity.startIntent);
		}
	}
}
