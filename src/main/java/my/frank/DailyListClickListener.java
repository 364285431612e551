package my.Frank;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the day list: in the device-calendar list it opens the anniversary or event
 * (holiday rows open nothing); in the list of the app's own tasks it opens the row as the edit
 * choice of its long-press menu does.
 */
class DailyListClickListener implements AdapterView.OnItemClickListener {
	final DailyTaskList activity;

	DailyListClickListener(DailyTaskList activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.calendarType == 1) {
			activity.openItem(position, activity.taskIds.get(position));
		} else if (activity.taskIds.get(position) != null) {
			ScheduleActionListener.edit(activity, position);
		}
	}
}
