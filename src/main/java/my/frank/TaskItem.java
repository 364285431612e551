package my.Frank;

import android.content.Context;

/**
 * A task of the day list while it is loaded and sorted: id is the date link (data) row.
 */
class TaskItem {
	int id;
	int kind;
	int sortKey;
	boolean checked;
	String rank;
	String text;
	String timeText;
	String alarm;

	TaskItem(Context context) {
	}
}
