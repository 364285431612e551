package my.Frank;

import android.content.Context;

/**
 * A row of the day list for the device calendar: a holiday (id -1), an anniversary or an event
 * instance.
 */
class ScheduleItem {
	int id;
	String rank;
	String title;
	String description;
	String time;
	String repeat;
	String location;
	boolean checked;
	String alarm;

	ScheduleItem(Context context, int id, String rank, String title, String description, String time,
			String repeat, String location, boolean checked, String alarm) {
		this.id = id;
		this.rank = rank;
		this.title = title;
		this.description = description;
		this.time = time;
		this.repeat = repeat;
		this.location = location;
		this.checked = checked;
		this.alarm = alarm;
	}
}
