/*
 * Builds and refreshes a home-screen app widget with two panes, a memo list and a task list, that
 * the user switches between by tapping the title. buildViews assembles the RemoteViews.
 * inflateTheme picks the layout from the settings row and sets the themeName field. Memo rows come
 * from the calendar database, and task rows come from an AgendaLoader whose text is passed through
 * an EntryStyler. onUpdate pushes these views and picks the pane from the stored widgetStatusTask
 * flag without changing it. onReceive handles the title-tap broadcast: it rebuilds the views,
 * shows the other pane and writes the flag for the next tap.
 */
package my.Frank;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Objects;

import my.db.CalendarDatabase;
import my.db.SettingDatabase;

/**
 * Every push of views, from onUpdate and from the title toggle, goes through updateAppWidget with
 * this class's ComponentName, so all placed instances of the widget receive the same views.
 */
public class Widget extends AppWidgetProvider {

    /**
     * Theme key handed to EntryStyler.style for every task row. It changes only when a settings
     * lookup matches one of the seven known keys; otherwise it keeps its current value, which
     * starts as black_default.
     */
    String themeName = "black_default";

    /**
     * Fills both panes and wires the click targets, but never sets which pane is visible or the
     * title category text; onUpdate and onReceive set those on the returned views afterwards.
     */
    private RemoteViews buildViews(Context context) {

        Resources resources = context.getResources();

        // Inflating theme
        RemoteViews views = null;
        // This must run before the task rows are styled, since it sets themeName, which
        // EntryStyler.style receives for every row.
        views = inflateTheme(views, context);

        // Preparing for memo
        Cursor memoCursor = CalendarDatabase.Companion.getInstance(context).fetchMemoByFolderState(0, null, false);
        // MEMO_ROW_LIMIT only sets where the clearing loop starts. The switches below have text
        // slots for rows 1 to 11 and only a divider for row 12.
        final int MEMO_ROW_LIMIT = 17, memoRowCount = memoCursor.getCount();
        // Starts as the cursor's full count and is capped below, so it tells the clearing loop how
        // many rows were already written.
        int actualMemoRowCount = memoRowCount;
        // The do-while reads the current row before moving, so the cursor from fetchMemoByFolderState must
        // already be on its first row whenever the count is above zero.
        if (memoRowCount > 0) {

            // Memo row counter
            int k = 1;

            // Over limit, cap at MEMO_ROW_LIMIT
            if (actualMemoRowCount > MEMO_ROW_LIMIT) {
                // The cap affects only the clearing loop. The fill loop still walks every cursor
                // row, and any k above 12 matches no case and leaves the views unchanged.
                actualMemoRowCount = MEMO_ROW_LIMIT;
            }

            // Populating memo row(s)
            do {

                // Text
                String tempWidget = memoCursor.getString(memoCursor.getColumnIndexOrThrow("text"));
                // A null or empty memo text is replaced by the no_title_with_parentheses string
                // resource, so a filled row is never blank.
                if (tempWidget == null || tempWidget.equals("")) {
                    tempWidget = resources.getString(R.string.no_title_with_parentheses);
                }

                // Filling memo fields
                switch (k) {
                    case 1:
                        // Row 1 sets no divider. Each later row n also makes divider n-1 visible,
                        // so a divider shows only once the row after it has text.
                        views.setTextViewText(R.id.TextViewWidgetMemoContents1, tempWidget);
                        break;
                    case 2:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents2, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.VISIBLE);
                        break;
                    case 3:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents3, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.VISIBLE);
                        break;
                    case 4:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents4, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.VISIBLE);
                        break;
                    case 5:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents5, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.VISIBLE);
                        break;
                    case 6:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents6, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.VISIBLE);
                        break;
                    case 7:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents7, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
                        break;
                    case 8:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents8, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.VISIBLE);
                        break;
                    case 9:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents9, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.VISIBLE);
                        break;
                    case 10:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents10, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.VISIBLE);
                        break;
                    case 11:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents11, tempWidget);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.VISIBLE);
                        break;
                    case 12:
                        // Row 12 has no text view here; it only makes divider 11 visible.
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.VISIBLE);
                        break;
                }

                // k counts cursor rows from 1, one per iteration, whether or not the row had a
                // matching slot.
                k++;

            } while (memoCursor.moveToNext());
        }
        // Closed on both paths, including when the count was zero and the loop never ran.
        memoCursor.close();

        // Clearing unused rows
        for (int k = MEMO_ROW_LIMIT; k > actualMemoRowCount; k--) {
            // Walks from 17 down to just above the number of rows written. For example, with 3
            // memos k runs 17 to 4: k from 13 to 17 matches nothing, and k from 4 to 12 blanks
            // texts 4 to 11 and hides dividers 3 to 11, leaving dividers 1 and 2 between the three
            // filled rows. With 0 memos the loop reaches k = 1 and row 1 is blanked too.
            switch (k) {
                case 1:
                    // Row 1 has no divider to hide, so only its text is cleared.
                    views.setTextViewText(R.id.TextViewWidgetMemoContents1, "");
                    break;
                case 2:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents2, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.GONE);
                    break;
                case 3:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents3, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.GONE);
                    break;
                case 4:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents4, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.GONE);
                    break;
                case 5:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents5, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.GONE);
                    break;
                case 6:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents6, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.GONE);
                    break;
                case 7:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents7, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.GONE);
                    break;
                case 8:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents8, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.GONE);
                    break;
                case 9:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents9, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.GONE);
                    break;
                case 10:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents10, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.GONE);
                    break;
                case 11:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents11, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.GONE);
                    break;
                case 12:
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.GONE);
                    break;
            }
        }

        // Prepare for AgendaLoader
        SharedPreferences settings = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // currentCalendar is read from the private preferences file "preference" and defaults to
        // 0, which selects the entry-array branch. rowCountAL starts at 0, so any calendar value
        // other than 0 or 1 fills no task rows and the clearing loop blanks them all.
        int tempCurrentCalendar = settings.getInt("currentCalendar", 0), rowCountAL = 0;
        AgendaLoader agendaLoaderWidget = new AgendaLoader(context);
        // The load must run before entries, entryCount or rows are read below, because those
        // fields are read straight off the loader.
        agendaLoaderWidget.load(tempCurrentCalendar);
        // One styler serves every row. Style overwrites title and body, so each row must
        // read them right after its own style call.
        EntryStyler entryStylerWidget = new EntryStyler(Objects.requireNonNull(agendaLoaderWidget));

        // Calendar 0: entry array
        if (tempCurrentCalendar == 0) {

            // Only the first entryCount elements are read, so the array must hold at least that
            // many entries.
            AgendaEntry entries[] = agendaLoaderWidget.entries;
            rowCountAL = agendaLoaderWidget.entryCount;

            for (int k = 0; k < rowCountAL; k++) {
                // The styled title and body are written back into the loader's own entries, so the
                // loader's data holds the styled strings from this point on.
                entryStylerWidget.style(themeName, entries[k].title, entries[k].body);
                entries[k].title = entryStylerWidget.title;
                entries[k].body = entryStylerWidget.body;

                // k + 1 maps the zero-based index to the one-based slot. Slots 1 to 7 receive
                // contents and time, slot 8 only makes divider 7 visible, and indexes from 8
                // upward (slot 9 and beyond) match no case.
                switch (k + 1) {
                    case 1:
                        // Title and body are joined and parsed as HTML, so markup from the styler
                        // is rendered as formatting. The time is set as plain text.
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, entries[k].time);
                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, entries[k].time);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, entries[k].time);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, entries[k].time);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, entries[k].time);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, entries[k].time);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(entries[k].title + entries[k].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, entries[k].time);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        break;
                }
            }
        }

        // Calendar 1: row list
        else if (tempCurrentCalendar == 1) {

            // Each row array holds the title at [0], the body at [1] and the time at [2]. The row
            // count is the list size, with no cap here.
            ArrayList<String[]> rows = agendaLoaderWidget.rows;
            rowCountAL = rows.size();

            for (int k = 0; k < rowCountAL; k++) {
                // As in the entry branch, the styled strings replace the originals inside the
                // loader's row arrays.
                entryStylerWidget.style(themeName, rows.get(k)[0], rows.get(k)[1]);
                rows.get(k)[0] = entryStylerWidget.title;
                rows.get(k)[1] = entryStylerWidget.body;

                switch (k + 1) {
                    case 1:
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, rows.get(k)[2]);
                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, rows.get(k)[2]);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, rows.get(k)[2]);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, rows.get(k)[2]);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, rows.get(k)[2]);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, rows.get(k)[2]);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml((rows.get(k)[0]) + (rows.get(k)[1])));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, rows.get(k)[2]);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        break;
                }
            }
        }

        // Clearing unused rows
        for (int k = 12; k > rowCountAL; k--) {
            // Walks from 12 down to just above the number of task rows. For example, with 2 rows k
            // runs 12 to 3: k from 9 to 12 matches nothing, and k from 3 to 8 blanks rows 3 to 7
            // and hides dividers 2 to 7, while divider 1 stays visible from row 2. With 0 rows,
            // row 1's contents and time are blanked as well.
            switch (k) {
                case 1:
                    // Row 1 has no divider, so only its two text views are cleared.
                    views.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
                    break;
                case 2:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents2, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime2, "");
                    break;
                case 3:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents3, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime3, "");
                    break;
                case 4:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents4, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime4, "");
                    break;
                case 5:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents5, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime5, "");
                    break;
                case 6:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents6, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime6, "");
                    break;
                case 7:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents7, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime7, "");
                    break;
                case 8:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.GONE);
                    break;
            }
        }

        // Switching between task/memo (title click)
        Intent titleClickIntent = new Intent("my.Frank.widget.CHANGE_TITLE").setClass(context, Widget.class);
        // The intent is addressed to this class through setClass, so the broadcast arrives at
        // onReceive with this action. Request code 0 does not clash with the memo activity intent
        // below, because broadcast and activity PendingIntents are matched as separate kinds.
        // FLAG_UPDATE_CURRENT refreshes an existing match, and a mutability flag is required on
        // Android 12 and later.
        PendingIntent titleClickPendingIntent = PendingIntent.getBroadcast(context, 0, titleClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The whole title layout is the tap target that toggles between the task pane and the memo
        // pane.
        views.setOnClickPendingIntent(R.id.RelativeLayoutWidgetTitle, titleClickPendingIntent);

        // Jump into task (activity)
        Intent taskDefaultIntent = new Intent(context, Frank.class);
        // The fromMemo extra is the only difference between this launch and the memo-pane launch
        // below.
        taskDefaultIntent.putExtra("fromMemo", false);
        // Request codes 1 here and 0 for the memo intent keep the two activity PendingIntents
        // apart. The intents differ only in the fromMemo extra, and extras are ignored when
        // PendingIntents are matched, so a shared code would make both taps open the same mode.
        // With flags FLAG_IMMUTABLE alone, an existing match is reused with its original extras.
        PendingIntent taskPendingIntent = PendingIntent.getActivity(context, 1, taskDefaultIntent, PendingIntent.FLAG_IMMUTABLE);
        // Tapping anywhere in the task pane launches the Frank activity with fromMemo false.
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, taskPendingIntent);

        // Jump into memo (activity)
        Intent memoDefaultIntent = new Intent(context, Frank.class);
        memoDefaultIntent.putExtra("fromMemo", true);
        // Request code 0 here, against 1 for the task intent, is what keeps the two activity
        // PendingIntents separate.
        PendingIntent memoPendingIntent = PendingIntent.getActivity(context, 0, memoDefaultIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo, memoPendingIntent);

        // The caller still has to choose the visible pane before pushing these views.
        return views;
    }

    /**
     * Picks one of seven layouts from the widgetTheme setting and records its key in themeName. A
     * missing settings row, a null or empty value, or an unknown key all give the widget43 layout
     * and leave themeName as it was. The RemoteViews passed in is replaced, and the new one is
     * returned.
     */
    private RemoteViews inflateTheme(RemoteViews views, Context context) {

        Cursor cursorTheme = SettingDatabase.getInstance(context).getSettings();

        // With no settings row the default layout is used and themeName is not touched.
        if (cursorTheme.getCount() > 0) {

            // This is read without moving the cursor, so getSettings must return it already on
            // its row.
            String tempWidgetTheme = cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme"));

            if (tempWidgetTheme != null && !tempWidgetTheme.equals("")) {

                // For example, a stored "white" selects widget43_white and sets themeName to
                // "white", which every task row then receives through EntryStyler.style.
                if (tempWidgetTheme.equals("black_default")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                    themeName = "black_default";
                } else if (tempWidgetTheme.equals("black_transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_black_transparent);
                    themeName = "black_transparent";
                } else if (tempWidgetTheme.equals("white")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_white);
                    themeName = "white";
                } else if (tempWidgetTheme.equals("white_transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent);
                    themeName = "white_transparent";
                } else if (tempWidgetTheme.equals("white_transparent2")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent2);
                    themeName = "white_transparent2";
                } else if (tempWidgetTheme.equals("transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent);
                    themeName = "transparent";
                } else if (tempWidgetTheme.equals("transparent2")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent2);
                    themeName = "transparent2";
                } else {
                    // An unknown key such as "blue" gets the default layout, but themeName keeps
                    // whatever value it held before.
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                }

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget43);
            }

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget43);
        }

        // Closed after every branch, so the settings cursor never outlives this call.
        cursorTheme.close();

        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches standard widget actions, such as updates, to onUpdate; the
        // custom title action is then checked here as well.
        super.onReceive(context, intent);
        // This action comes from the title-tap PendingIntent built in buildViews.
        if (intent.getAction().equals("my.Frank.widget.CHANGE_TITLE")) {
            // This cursor stays open until the stored flag has been written, and it is closed at
            // the end whether or not it had a row.
            Cursor cursorStatus = SettingDatabase.getInstance(context).getSettings();
            RemoteViews views = null;
            // With no settings row nothing is rebuilt or pushed, so the tap has no visible effect.
            if (cursorStatus.getCount() > 0) {

                // Acquiring current theme
                Cursor cursorTheme = SettingDatabase.getInstance(context).getSettings();
                if (cursorTheme.getCount() > 0) {

                    if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")) != null && !cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("")) {

                        if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("black_default")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                            themeName = "black_default";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("black_transparent")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_black_transparent);
                            themeName = "black_transparent";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("white")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_white);
                            themeName = "white";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent);
                            themeName = "white_transparent";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent2")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent2);
                            themeName = "white_transparent2";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("transparent")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent);
                            themeName = "transparent";
                        } else if (cursorTheme.getString(cursorTheme.getColumnIndexOrThrow("widgetTheme")).equals("transparent2")) {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent2);
                            themeName = "transparent2";
                        } else {
                            views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                        }

                    } else {
                        views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                    }

                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43);
                }
                cursorTheme.close();
                // buildViews runs inflateTheme again, so the layout and themeName used for the
                // pushed views come from that second settings read.
                views = buildViews(context);

                // Acquiring current status
                final int widgetStatus = cursorStatus.getInt(cursorStatus.getColumnIndexOrThrow("widgetStatusTask"));
                // A stored 1 means the task pane is showing. The tap switches to the memo pane and
                // writes the flag as false; the else branch shows the task pane and writes true,
                // so each tap goes the other way.
                if (widgetStatus == 1) {//Task
                    views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
                    views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
                    views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
                    // The title icon is swapped together with the pane so that it matches the
                    // category text.
                    views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);
                    SettingDatabase.getInstance(context).setWidgetStatusTask(false);
                } else {//Memo
                    views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Task");
                    // Both layouts are set explicitly because buildViews leaves pane visibility at
                    // the layout's own state.
                    views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.VISIBLE);
                    views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.GONE);
                    views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.summary_with_shadow);
                    SettingDatabase.getInstance(context).setWidgetStatusTask(true);
                }
                ComponentName widget = new ComponentName(context, Widget.class);
                // Pushes the rebuilt views to every instance of this provider.
                AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
            }
            cursorStatus.close();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds the same views as the toggle path, then only reads the stored flag to choose the
        // pane; it never writes it.
        RemoteViews views = buildViews(context);
        Cursor cursorStatus = SettingDatabase.getInstance(context).getSettings();
        // The count check runs first, so the flag is read only when a settings row exists. Any
        // value other than 1 shows the memo pane. A value of 1, or no row at all, leaves the
        // layout's own visibility, category text and icon in place.
        if (cursorStatus.getCount() > 0 && cursorStatus.getInt(cursorStatus.getColumnIndexOrThrow("widgetStatusTask")) != 1) {
            views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
            views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
            views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
            views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);
        }
        cursorStatus.close();
        ComponentName widget = new ComponentName(context, Widget.class);
        // Updates every instance of this provider through its ComponentName, so all placed widgets
        // show the same content.
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }
}
