package my.Frank;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import my.data.DatabaseManager;
import my.db.CalendarDatabase;
import my.frank.BaseCalendarActivity;
import my.frank.anniversary.view.AddAnniversaryMaterial;

/**
 * Edit or delete (item 0 or 1) of a row of the day list for the app's own tasks; position is the
 * row, whose taskIds entry is its date link (data row).
 */
class ScheduleActionListener implements DialogInterface.OnClickListener {
	private final DailyTaskList activity;
	private final int position;

	ScheduleActionListener(DailyTaskList activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			edit(activity, position);
		} else if (which == 1) {
			delete(activity, position);
			activity.refreshList(true);
			activity.scheduleAlarm();
			activity.isDataChanged = true;
			activity.setResult(Activity.RESULT_OK, activity.startIntent);
		}
	}

	/**
	 * An anniversary row opens the anniversary editor. The built schedule editor (AddTaskMaterial)
	 * edits rows of the schedule table, not these older task rows, so a task row opens nothing.
	 */
	static void edit(DailyTaskList activity, int position) {
		Cursor task = DatabaseManager.getInstance(activity).getTaskEntry(activity.taskIds.get(position));
		if (task.getCount() > 0 && task.getInt(task.getColumnIndexOrThrow("kindNumber")) == 3) {
			Cursor a = DatabaseManager.getInstance(activity).getAnniversaryTask(
					task.getInt(task.getColumnIndexOrThrow("taskId")));
			if (a.getCount() > 0) {
				Intent intent = new Intent(activity, AddAnniversaryMaterial.class);
				intent.putExtra("anniversaryId", a.getInt(a.getColumnIndexOrThrow("anniversaryId")));
				intent.putExtra("addState", false);
				BaseCalendarActivity.isNavigatingInternally = true;
				activity.startActivityForResult(intent, 1);
			}
			a.close();
		}
		task.close();
	}

	/**
	 * Kinds 0 to 2 remove the task (a repeated or infinite-loop task with its whole series); kind
	 * 3 removes that day's anniversary instance.
	 */
	static void delete(DailyTaskList activity, int position) {
		Cursor task = DatabaseManager.getInstance(activity).getTaskEntry(activity.taskIds.get(position));
		if (task.getCount() > 0) {
			switch (task.getInt(task.getColumnIndexOrThrow("kindNumber"))) {
			case 0:
				activity.deleteTaskRecord(task);
				break;
			case 1:
				activity.deleteRepeatedTask(task);
				break;
			case 2:
				activity.deleteInfiniteLoopTask(task);
				break;
			case 3:
				int taskId = task.getInt(task.getColumnIndexOrThrow("taskId"));
				CalendarDatabase.Companion.getInstance(activity).deleteDataByTaskAndKind(taskId, 3);
				CalendarDatabase.Companion.getInstance(activity).deleteAnniversaryCheckedById(taskId);
				break;
			default:
				break;
			}
		}
		task.close();
	}
}
