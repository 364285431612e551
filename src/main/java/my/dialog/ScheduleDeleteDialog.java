package my.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import androidx.appcompat.app.AlertDialog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import app.calendar.RecurrenceUtils;
import app.calendar3.TitlePriorityParser;
import app.dorrofen.RecurrenceDeleteDialog;
import kotlin.Unit;
import kotlinx.coroutines.Job;
import my.Frank.R;
import my.db.CalendarDatabase;
import my.frank.schedule.day2.model.EventToRemoveInfo;
import my.search.Search;

/**
 * Deletes one search result row: a device-calendar event, or an anniversary (rank "S"). A
 * repeating row listed by date asks for the scope (only this, following, all) through
 * RecurrenceDeleteDialog; any other row asks once and deletes the whole event. The search is run
 * again when the deletion has finished.
 */
public class ScheduleDeleteDialog {

    private final Search activity;
    // How many rows this deletion covers; the scope dialog reads Cancel instead of Skip for one.
    private final int itemsToRemoveCount;

    public ScheduleDeleteDialog(Search activity, int itemsToRemoveCount) {
        this.activity = activity;
        this.itemsToRemoveCount = itemsToRemoveCount;
    }

    /**
     * date is the row's day (yyyy-MM-dd); perEvent is true when the results are listed per event
     * rather than per day, so the row stands for the whole series.
     */
    public void confirmDelete(Search activity, int id, String rank, String repeatText, String date, boolean perEvent) {
        int eventType = "S".equals(rank) ? 2 : 0;
        boolean isRecurring = repeatText != null && !repeatText.equals("");
        String title = "";
        long dtStart = -1L;
        long begin = -1L;
        if (eventType == 2) {
            Cursor cursor = CalendarDatabase.Companion.getInstance(activity).getAnniversaryById(id);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                }
                cursor.close();
            }
            begin = dayStartMillis(date);
            dtStart = begin;
        } else {
            Cursor cursor = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{"title", "dtstart"}, "_id = ?", new String[]{String.valueOf(id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                    dtStart = cursor.getLong(1);
                }
                cursor.close();
            }
            begin = instanceBegin(id, date, dtStart);
        }
        if (title == null) {
            title = "";
        }
        EventToRemoveInfo info = new EventToRemoveInfo(id, eventType, isRecurring, begin, title, dtStart);
        if (isRecurring && !perEvent && date != null) {
            ArrayList<EventToRemoveInfo> items = new ArrayList<>();
            items.add(info);
            RecurrenceDeleteDialog dialog = new RecurrenceDeleteDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("recurrenceItems", items);
            bundle.putInt("allItemsToRemoveCount", itemsToRemoveCount);
            dialog.setArguments(bundle);
            dialog.setListener(recurrenceJobs -> {
                for (Job job : recurrenceJobs) {
                    job.invokeOnCompletion(cause -> {
                        this.activity.runOnUiThread(this.activity::refreshSchedule);
                        return Unit.INSTANCE;
                    });
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
        } else {
            String name = TitlePriorityParser.INSTANCE.parsePriorityAndTitle(title).getSecond();
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(eventType == 2 ? R.string.delete_anniversary : R.string.delete_schedules)
                            + " '" + name + "'")
                    .setPositiveButton(R.string.ok, (d, which) -> new Thread(() -> {
                        // Any scope text other than "only this" or "following" deletes the whole event.
                        RecurrenceUtils.INSTANCE.deleteRecurrenceEvent(this.activity, info, null);
                        this.activity.runOnUiThread(this.activity::refreshSchedule);
                    }).start())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /** Local midnight of a yyyy-MM-dd day, or -1 when it can't be read. */
    private long dayStartMillis(String date) {
        if (date == null) {
            return -1L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    /** Begin of the event's occurrence on the given day; dtStart when none is found. */
    private long instanceBegin(int eventId, String date, long dtStart) {
        long dayStart = dayStartMillis(date);
        if (dayStart == -1L) {
            return dtStart;
        }
        Calendar dayEnd = Calendar.getInstance();
        dayEnd.setTimeInMillis(dayStart);
        dayEnd.add(Calendar.DATE, 1);
        long begin = dtStart;
        Cursor cursor = CalendarContract.Instances.query(activity.getContentResolver(),
                new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN}, dayStart,
                dayEnd.getTimeInMillis());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) == eventId) {
                    begin = cursor.getLong(1);
                    break;
                }
            }
            cursor.close();
        }
        return begin;
    }
}
