package my.Frank;

import android.content.DialogInterface;

import my.db.CalendarDatabase;

/**
 * Deletes every anniversary and event row of the shown day in the device-calendar list (holiday
 * rows stay), each counted by onItemDeleted.
 */
class DeleteAllEventsListener implements DialogInterface.OnClickListener {
	private final DailyTaskList activity;

	DeleteAllEventsListener(DailyTaskList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int rows = activity.taskIds.size();
		for (int position = activity.holidayCount; position < rows; position++) {
			delete(activity, position);
			activity.onItemDeleted();
		}
	}

	/**
	 * An anniversary row is hidden for that day (its deleted-date record); an event row has its
	 * instance removed by deleteCalendarEvent.
	 */
	static void delete(DailyTaskList activity, int position) {
		if (position < activity.holidayCount + activity.anniversaryCount) {
			CalendarDatabase.Companion.getInstance(activity).insertAnniversaryDeleted(
					activity.taskIds.get(position), activity.startTimes.get(position));
		} else {
			activity.deleteCalendarEvent("content://com.android.calendar", activity.taskIds.get(position),
					activity.startTimes.get(position));
		}
	}
}
