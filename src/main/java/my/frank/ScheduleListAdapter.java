/*
 * Binds each ScheduleItem to a row view and writes check-box taps to storage. getView fills the
 * text fields and reads the check state and enabled state from the activity's checkedFlag and
 * readOnly arrays. A tap reads the row's id and begin from the activity's taskIds and startTimes.
 * All of these arrays are indexed by the adapter position, so they must stay in step with the item
 * list.
 */
package my.Frank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.TaskCheckedListForGoogleCalendar;
import my.db.CalendarDatabase;
import my.db.RoomDatabaseNonBackupData;

/**
 * Rows of the day list for the device calendar: holidays (read-only), anniversaries, then event
 * instances. The check box records the check of that day's anniversary or event instance where
 * the program keeps them (anniversaryCheckedList, and the checked-event list of
 * RoomDatabaseNonBackupData keyed by event id and instance begin).
 */
class ScheduleListAdapter extends ArrayAdapter<ScheduleItem> {
	private final DailyTaskList activity;
	private final int layout;

	ScheduleListAdapter(Context context, DailyTaskList activity, int layout, ArrayList<ScheduleItem> list) {
		super(context, layout, list);
		this.activity = activity;
		this.layout = layout;
	}

	/**
	 * The section layout and its text view are both hidden when the text is null or empty, so a
	 * row with no location shows no empty location line.
	 */
	private static void show(View view, int layoutId, int textId, String text) {
		boolean empty = text == null || text.equals("");
		view.findViewById(layoutId).setVisibility(empty ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(textId)).setText(text);
		view.findViewById(textId).setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ScheduleItem item = getItem(position);
		((TextView) view.findViewById(R.id.textViewPriority)).setText(item.rank);
		((TextView) view.findViewById(R.id.textViewContents)).setText(item.title);
		((TextView) view.findViewById(R.id.textViewSummary)).setText(item.time);
		show(view, R.id.linearLayoutRepeat, R.id.textViewRepeat, item.repeat);
		show(view, R.id.linearLayoutLocation, R.id.textViewLocation, item.location);
		show(view, R.id.linearLayoutMemo, R.id.textViewMemo, item.description);
		show(view, R.id.linearLayoutAlarm, R.id.textViewAlarm, item.alarm);
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBoxCheck);
		// A recycled view still holds the previous row's listener, which captured that row's
		// position, so a new listener is bound on every call.
		check.setOnClickListener(null);
		check.setChecked(activity.checkedFlag[position]);
		check.setEnabled(!activity.readOnly[position]);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				int id = activity.taskIds.get(position);
				long begin = activity.startTimes.get(position);
				// The first holidayCount + anniversaryCount positions go to the anniversary check
				// list. With 1 holiday and 2 anniversaries, positions 0 to 2 land here and
				// positions from 3 on are events.
				if (position < activity.holidayCount + activity.anniversaryCount) {
					if (checked)
						CalendarDatabase.Companion.getInstance(activity).insertAnniversaryCheckedList(id, begin);
					else
						CalendarDatabase.Companion.getInstance(activity).deleteAnniversaryCheckedListByDate(id, begin);
				} else {
					// An uncheck is also written through insertEvent, with state 0, rather than as
					// a delete.
					RoomDatabaseNonBackupData.Companion.getDatabase(activity).getTaskCheckedListDao().insertEvent(
							new TaskCheckedListForGoogleCalendar(id, checked ? 1 : 0, null, begin, 0, 0));
				}
				// Both copies of the state are updated so that a later rebind of this row shows
				// the new check.
				activity.checkedFlag[position] = checked;
				getItem(position).checked = checked;
			}
		});
		return view;
	}
}
