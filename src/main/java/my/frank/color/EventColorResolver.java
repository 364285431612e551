package my.Frank.color;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import androidx.core.content.ContextCompat;
import my.Frank.R;

/**
 * Colour of a device-calendar event row: the event's own colour, else its calendar's colour, else
 * the default event colour.
 */
public class EventColorResolver {

    private final Context context;

    public EventColorResolver(Context context) {
        this.context = context;
    }

    /** eventColor 0 (a null column read as int) means the event has no colour of its own. */
    public int resolveColor(int calendarId, int eventId, int eventColor, int eventColorIndex) {
        if (eventColor != 0) {
            return eventColor;
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{"calendar_color"}, "_id = ?", new String[]{String.valueOf(calendarId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return ContextCompat.getColor(context, R.color.default_event_color);
    }
}
