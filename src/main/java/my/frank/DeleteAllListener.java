package my.Frank;

import android.content.DialogInterface;

/**
 * Deletes every task row of the shown day (holiday rows stay), each counted by onItemDeleted.
 */
class DeleteAllListener implements DialogInterface.OnClickListener {
	private final DailyTaskList activity;

	DeleteAllListener(DailyTaskList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int rows = activity.taskIds.size();
		for (int position = activity.holidayCount; position < rows; position++) {
			ScheduleActionListener.delete(activity, position);
			if (position == rows - 1)
				activity.scheduleAlarm();
			activity.onItemDeleted();
		}
	}
}
