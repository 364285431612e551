/*
 * Binds each TaskRow to a row view: rank, text, time text, and an alarm line that is hidden when
 * empty. The check box takes its state and enabled flag from the activity's checkedFlag and
 * readOnly arrays at the row's position. A tap reloads the row's date-link entry through taskIds
 * and passes its kindNumber and taskId to setChecked.
 */
package my.Frank;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import my.data.DatabaseManager;
import my.model.TaskRow;

/**
 * Rows of the day list for the app's own tasks. The check box writes the checked state of the
 * row's task; holiday rows are read-only.
 */
class TaskListAdapter extends ArrayAdapter<TaskRow> {
	private final DailyTaskList activity;
	private final int layout;

	TaskListAdapter(Context context, DailyTaskList activity, int layout, ArrayList<TaskRow> list) {
		super(context, layout, list);
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layout, parent, false);
		TaskRow row = getItem(position);
		((TextView) view.findViewById(R.id.textViewPriority)).setText(row.rank);
		((TextView) view.findViewById(R.id.textViewContents)).setText(row.text);
		((TextView) view.findViewById(R.id.textViewSummary)).setText(row.timeText);
		TextView alarm = (TextView) view.findViewById(R.id.textViewAlarm);
		alarm.setText(row.alarm);
		alarm.setVisibility(row.alarm == null || row.alarm.equals("") ? View.GONE : View.VISIBLE);
		CheckBox check = (CheckBox) view.findViewById(R.id.checkBoxCheck);
		// A recycled view keeps the previous row's listener and its captured position, so the
		// listener is replaced on every bind.
		check.setOnClickListener(null);
		check.setChecked(activity.checkedFlag[position]);
		check.setEnabled(!activity.readOnly[position]);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				Cursor entry = DatabaseManager.getInstance(activity).getTaskEntry(activity.taskIds.get(position));
				// When no entry is found, nothing is stored and checkedFlag keeps its old value,
				// while the box already shows the tap. A rebind then brings the old state back.
				if (entry.getCount() > 0) {
					DatabaseManager.getInstance(activity).setChecked(
							entry.getInt(entry.getColumnIndexOrThrow("kindNumber")),
							entry.getInt(entry.getColumnIndexOrThrow("taskId")), checked);
					activity.checkedFlag[position] = checked;
					getItem(position).checked = checked;
				}
				entry.close();
			}
		});
		return view;
	}
}
