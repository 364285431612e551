/*
 * Searches anniversaries by keyword and keeps the results as two parallel lists. load empties both
 * lists and queries CalendarDatabase. For each row it has AnniversaryItemLoader compute the
 * display values, then stores the id and a compact Item built from them. Call load before reading
 * ids or items; each later call replaces the earlier results.
 */
package my.Frank.helper;

import android.content.Context;
import android.database.Cursor;
import java.util.ArrayList;
import app.anniversary.list.AnniversaryItemLoader;
import my.db.CalendarDatabase;
import my.frank.anniversary.model.AnniversaryListItem;

/**
 * The anniversaries whose text contains a keyword, in query order: ids[i] is the anniversary id of
 * items[i].
 */
public class AnniversaryList {

    /** One found anniversary: its title, its date text with the days left, and its dateState. */
    public static class Item {
        public final String title;
        public final String summary;
        public final int type;

        Item(String title, String summary, int type) {
            this.title = title;
            this.summary = summary;
            this.type = type;
        }
    }

    public final ArrayList<Integer> ids = new ArrayList<>();
    public final ArrayList<Item> items = new ArrayList<>();
    private final Context context;

    public AnniversaryList(Context context) {
        this.context = context;
    }

    public void load(String keyword) {
        ids.clear();
        items.clear();
        Cursor cursor = CalendarDatabase.Companion.getInstance(context).searchAnniversaries(keyword);
        // A null cursor leaves both lists empty.
        if (cursor == null) {
            return;
        }
        AnniversaryItemLoader loader = new AnniversaryItemLoader(context);
        // The loop reads the current row before it moves, so the returned cursor must already
        // stand on its first row; getCount guards the empty case.
        if (cursor.getCount() > 0) {
            do {
                int dateState = cursor.getInt(cursor.getColumnIndexOrThrow("dateState"));
                AnniversaryListItem item = loader.createListItem(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("text")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")), dateState,
                        cursor.getString(cursor.getColumnIndexOrThrow("date")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay")),
                        cursor.getString(cursor.getColumnIndexOrThrow("alarm")));
                ids.add(item.getId());
                // summary is the loader's date text, one space, then its D-day text. type keeps
                // the raw dateState read from the row, not a value from the loader.
                items.add(new Item(item.getTitle(), item.getDate() + " " + item.getDDay(), dateState));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
