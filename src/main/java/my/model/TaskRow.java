package my.model;

/**
 * One row of the older day list: rank letter, text, time text, checked state, task kind (0 to 3,
 * 4 for a holiday), alarm text, and whether it is a holiday row.
 */
public class TaskRow {
	public String rank;
	public String text;
	public String timeText;
	public boolean checked;
	public int kind;
	public String alarm;
	public boolean holiday;

	public TaskRow(String rank, String text, String timeText, boolean checked, int kind, String alarm,
			boolean holiday) {
		this.rank = rank;
		this.text = text;
		this.timeText = timeText;
		this.checked = checked;
		this.kind = kind;
		this.alarm = alarm;
		this.holiday = holiday;
	}
}
