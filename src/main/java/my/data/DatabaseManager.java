package my.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import my.db.CalendarDatabase;

/**
 * The older day list's reads and writes on the task tables of data.db that CalendarDatabase has
 * no method for: data (a task kind and id linked to a date), task (one-time tasks), repeat with its
 * instances repeatChecked, infiniteLoopTask with its instances infiniteLoopTaskChecked, and the
 * anniversary instances anniversaryChecked. Every cursor comes back on its first row.
 */
public class DatabaseManager {

	private static SQLiteDatabase database;

	private DatabaseManager() {
	}

	/**
	 * CalendarDatabase creates or upgrades data.db first; the handle here is reopened when the
	 * file in use is another one (or was closed).
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		CalendarDatabase.Companion.getInstance(context);
		String path = context.getDatabasePath(CalendarDatabase.DATABASE_NAME).getPath();
		if (database == null || !database.isOpen() || !database.getPath().equals(path)) {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return new DatabaseManager();
	}

	private Cursor query(String table, String selection, String... args) {
		Cursor cursor = database.query(table, null, selection, args, null, null, "id asc");
		cursor.moveToFirst();
		return cursor;
	}

	private Cursor byId(String table, long id) {
		return query(table, "id=?", String.valueOf(id));
	}

	/** The date links of one date. */
	public Cursor getTasksForDate(String date) {
		return query("data", "date=?", date);
	}

	public Cursor getTaskEntry(int id) {
		return byId("data", id);
	}

	public Cursor getOneTimeTask(int id) {
		return byId("task", id);
	}

	public void deleteOneTimeTask(long id) {
		database.delete("task", "id=?", new String[] { String.valueOf(id) });
	}

	public Cursor getRepeatedTaskInstance(long id) {
		return byId("repeatChecked", id);
	}

	public Cursor getRepeatedTask(int id) {
		return byId("repeat", id);
	}

	public Cursor getRepeatedTaskInstances(int repeatId) {
		return query("repeatChecked", "repeatId=?", String.valueOf(repeatId));
	}

	/** Removes one instance of a repeated task with its date links (kind 1). */
	public void deleteRepeatedTaskInstance(long id) {
		database.delete("data", "kindNumber=1 and taskId=?", new String[] { String.valueOf(id) });
		database.delete("repeatChecked", "id=?", new String[] { String.valueOf(id) });
	}

	/** Removes the instances left of a repeated task. */
	public void deleteRepeatedTaskData(long repeatId) {
		database.delete("repeatChecked", "repeatId=?", new String[] { String.valueOf(repeatId) });
	}

	public void removeRepeatedTask(int id) {
		database.delete("repeat", "id=?", new String[] { String.valueOf(id) });
	}

	public Cursor getInfiniteLoopInstance(int id) {
		return byId("infiniteLoopTaskChecked", id);
	}

	public Cursor getInfiniteLoopTask(int id) {
		return byId("infiniteLoopTask", id);
	}

	/** week holds the weekdays as Calendar.DAY_OF_WEEK numbers joined by commas, e.g. "2,4,6". */
	public Cursor getInfiniteLoopTasksByWeekday(int dayOfWeek) {
		return query("infiniteLoopTask", "(',' || week || ',') like ?", "%," + dayOfWeek + ",%");
	}

	public Cursor getInfiniteLoopInstanceByDate(int infiniteLoopTaskId, String firstDate) {
		return query("infiniteLoopTaskChecked", "infiniteLoopTaskId=? and firstDate=?",
				String.valueOf(infiniteLoopTaskId), firstDate);
	}

	public void addInfiniteLoopInstance(int infiniteLoopTaskId, String firstDate, String lastDate) {
		ContentValues values = new ContentValues();
		values.put("infiniteLoopTaskId", infiniteLoopTaskId);
		values.put("firstDate", firstDate);
		values.put("lastDate", lastDate);
		values.put("checked", 0);
		database.insert("infiniteLoopTaskChecked", null, values);
	}

	public Cursor getInfiniteLoopInstances() {
		return query("infiniteLoopTaskChecked", null);
	}

	public Cursor getInfiniteLoopInstancesOf(int infiniteLoopTaskId) {
		return query("infiniteLoopTaskChecked", "infiniteLoopTaskId=?", String.valueOf(infiniteLoopTaskId));
	}

	/** Removes the instances of an infinite-loop task. */
	public void deleteInfiniteLoopTaskData(int infiniteLoopTaskId) {
		database.delete("infiniteLoopTaskChecked", "infiniteLoopTaskId=?",
				new String[] { String.valueOf(infiniteLoopTaskId) });
	}

	public void removeInfiniteLoopTask(int id) {
		database.delete("infiniteLoopTask", "id=?", new String[] { String.valueOf(id) });
	}

	/** One anniversary instance (anniversaryChecked row). */
	public Cursor getAnniversaryTask(int id) {
		return byId("anniversaryChecked", id);
	}

	/**
	 * Sets the checked state of the task a date link points at, in its kind's table: 0 task,
	 * 1 repeatChecked, 2 infiniteLoopTaskChecked, 3 anniversaryChecked.
	 */
	public void setChecked(int kindNumber, int taskId, boolean checked) {
		String[] tables = { "task", "repeatChecked", "infiniteLoopTaskChecked", "anniversaryChecked" };
		ContentValues values = new ContentValues();
		values.put("checked", checked ? 1 : 0);
		database.update(tables[kindNumber], values, "id=?", new String[] { String.valueOf(taskId) });
	}
}
