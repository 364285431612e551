/*
 * Drives a home-screen app widget that shows either a memo list or a task list in a themed layout,
 * and switches between the two when its title is tapped. On each update, buildViews first picks a
 * layout through chooseLayout, which also sets the themeName field used later to style task text.
 * It then fills up to fifteen memo texts from CalendarDatabase and ten task entries from an
 * AgendaLoader for the calendar index stored in shared preferences, blanks the slots it did not
 * fill, and wires three click targets. onUpdate hides the task panel when the stored
 * widgetStatusTask is not 1, then pushes the views to every instance of this provider. A title tap
 * sends a broadcast back to this class; onReceive flips widgetStatusTask in SettingDatabase and
 * applies only the panel switch as a partial update, so the filled rows stay as they were.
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
 * An AppWidgetProvider, so widget broadcasts arrive at onReceive, whose super call routes update
 * broadcasts to onUpdate. The custom title-tap action is handled after that call.
 */
public class Widget_44 extends AppWidgetProvider {

    /**
     * Theme key passed to EntryStyler.style for each task entry. chooseLayout and the title-tap
     * handler overwrite it when the stored theme is one of the seven recognized names. Otherwise
     * it keeps its current value, which starts as black_default.
     */
    String themeName = "black_default";

    /**
     * Rebuilds the whole widget, then decides which panel to show. The memo panel is forced when
     * the settings table has a row whose widgetStatusTask is not 1. With status 1 or an empty
     * table, the panels, category text and icon stay as the chosen layout defines them.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // buildViews must run first: it fills both panels and sets the click handlers. The lines
        // below only change panel visibility, the category text and the icon on that result.
        RemoteViews views = buildViews(context);
        Cursor settingsCursor = SettingDatabase.getInstance(context).getSettings();
        // getCount is checked first, so an empty table skips the read entirely. The row is read
        // without a move, so getSettings must return the cursor already on its first row, the same
        // precondition stated for the memo cursor in buildViews.
        if (settingsCursor.getCount() > 0 && settingsCursor.getInt(settingsCursor.getColumnIndexOrThrow("widgetStatusTask")) != 1) {
            views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
            views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
            views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
            views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);
        }
        settingsCursor.close();
        // Updating through the provider's ComponentName replaces the views of every instance of
        // this widget at once rather than per id. updateAppWidget is a full replacement, unlike
        // the partial update in onReceive.
        ComponentName thisWidget = new ComponentName(context, Widget_44.class);
        AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, views);

    }

    /**
     * Builds a complete RemoteViews in a fixed order: layout and theme, then memo slots, then task
     * slots, then click targets. Both panels are filled on every call whichever one is visible, so
     * the toggle in onReceive only has to change visibility.
     */
    private RemoteViews buildViews(Context context) {
        Resources r = context.getResources();

        RemoteViews views = null;
        // This call must come before the task styling below, because chooseLayout is what sets
        // themeName from the stored widget theme. views is null here and is replaced by the
        // returned layout.
        views = chooseLayout(views, context);

        // Build update

        // MeMo
        CalendarDatabase memoStore = CalendarDatabase.Companion.getInstance(context);
        // The cursor's row order is the order shown on the widget, with its first row in slot 1.
        Cursor memoListCursor = memoStore.fetchMemoByFolderState(0, null, false);
        int memoCount = 0;
        // memoCount does two jobs: it guards the fill loop, and it sets where the clearing loop
        // below stops.
        memoCount = memoListCursor.getCount();
        if(memoCount > 0){
            // p is the 1-based slot for the current row. Slot k writes memo text k and shows
            // divider k-1, the divider between slots k-1 and k. Slot 1 therefore has no divider,
            // and a single memo shows none.
            int p = 1;
            // 表示するのは最大15件
            if(memoCount>17){
                // The cap changes only the clearing loop's bound; the do-while below still walks
                // every cursor row. At 17, the clearing loop runs no iterations.
                memoCount = 17;
            }
            // The current row is read before the first move. If memoCount > 0, the cursor must
            // already be on its first row when fetchMemoByFolderState returns it.
            do {
                // Reads from the cursor's current position, so the first pass uses the row the
                // cursor was returned on.
                String str = memoListCursor.getString(memoListCursor.getColumnIndexOrThrow("text"));

                // 無題の場合、text が空になっていることがあるので
                if(str == null || str.equals("")){
                    // null and the empty string both get the placeholder resource, so a
                    // blank-titled memo still fills its slot instead of leaving a gap.
                    str = r.getString(R.string.no_title_with_parentheses);
                }

                // ここに長い switch 文。
                switch(p){
                    // Slots 1 to 15 set text, and slot 16 only reveals divider 15; any slot above
                    // 16 reaches default and changes nothing. Example with three memos: slot 1
                    // sets text 1, slot 2 sets text 2 plus divider 1, and slot 3 sets text 3 plus
                    // divider 2.
                    case 1:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents1, str);
                        break;
                    case 2:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents2, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.VISIBLE);
                        break;
                    case 3:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents3, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.VISIBLE);
                        break;
                    case 4:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents4, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.VISIBLE);
                        break;
                    case 5:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents5, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.VISIBLE);
                        break;
                    case 6:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents6, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.VISIBLE);
                        break;
                    case 7:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents7, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
                        break;
                    case 8:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents8, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.VISIBLE);
                        break;
                    case 9:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents9, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.VISIBLE);
                        break;
                    case 10:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents10, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.VISIBLE);
                        break;
                    case 11:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents11, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.VISIBLE);
                        break;
                    case 12:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents12, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.VISIBLE);
                        break;
                    case 13:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents13, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider12, View.VISIBLE);
                        break;
                    case 14:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents14, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider13, View.VISIBLE);
                        break;
                    case 15:
                        views.setTextViewText(R.id.TextViewWidgetMemoContents15, str);
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider14, View.VISIBLE);
                        break;
                    case 16:
                        views.setViewVisibility(R.id.ImageViewWidgetMemoDivider15, View.VISIBLE);
                        break;
                    default:
                }
                // Advanced after the switch, so the next cursor row lands in the next slot. The
                // loop ends when moveToNext returns false after the last row.
                p = p+1;
            }while(memoListCursor.moveToNext());
        }
        // Closed whether or not any rows were read, since the cursor is opened unconditionally
        // above.
        memoListCursor.close();
        // Blanks every slot above memoCount, counting down from 17, which matches no case and does
        // nothing. Example: memoCount 3 runs i from 17 to 4, emptying texts 4 to 15 and hiding
        // dividers 3 to 15, while dividers 1 and 2 stay shown from the fill loop. With memoCount
        // 0, the loop reaches i = 1 and empties text 1 as well.
        for(int i = 17; i > memoCount; i--){
            // 残りの行を空にする
            switch(i){
                case 1:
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
                    views.setTextViewText(R.id.TextViewWidgetMemoContents12, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.GONE);
                    break;
                case 13:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents13, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider12, View.GONE);
                    break;
                case 14:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents14, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider13, View.GONE);
                    break;
                case 15:
                    views.setTextViewText(R.id.TextViewWidgetMemoContents15, "");
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider14, View.GONE);
                    break;
                // Slot 16 has no text view, only divider 15, mirroring the fill loop.
                case 16:
                    views.setViewVisibility(R.id.ImageViewWidgetMemoDivider15, View.GONE);
                    break;
                default:
            }
        }

        // カレンダーの切り替え：現在の値を取得
        SharedPreferences sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Index of the selected calendar, 0 when never stored. Only 0 and 1 are handled below. Any
        // other value leaves taskCount at 0, so the clearing loop empties every task slot.
        int currentCalendarIndex = sharedPreferences.getInt("currentCalendar", 0);

        // タスク内容を取得。現在選択されているカレンダーからのみ
        final AgendaLoader agendaLoader = new AgendaLoader(context);
        // load must run before the fields are read: entries and entryCount serve index 0, and rows
        // serves index 1.
        agendaLoader.load(currentCalendarIndex);
        // The styler returns its output through its title and body fields rather than a return
        // value. Each call's result is therefore read right after that call, before the next entry
        // is styled.
        final EntryStyler styler = new EntryStyler(Objects.requireNonNull(agendaLoader));

        // Sets the task clearing loop's bound below, the same way memoCount does for the memo one.
        int taskCount = 0;
        AgendaEntry[] entries;
        // Calendar 0 uses the loader's typed entries. Only the first entryCount elements are read,
        // so any elements past that count are ignored.
        if(currentCalendarIndex == 0){
            entries = agendaLoader.entries;
            taskCount = agendaLoader.entryCount;

            for (int i = 0; i < taskCount; i++) {
                // Styling writes back into the loader's entries, replacing each title and body
                // with its styled form for themeName.
                styler.style(themeName, entries[i].title, entries[i].body);
                entries[i].title = styler.title;
                entries[i].body = styler.body;
                // Slots 1 to 10 set the title and body concatenated and parsed as HTML, so markup
                // from the styler renders as formatting, plus the time as plain text. Slot k also
                // shows divider k-1. Slot 11 only shows divider 10, and slots above 11 change
                // nothing.
                switch (i + 1) {
                    case 1:
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, entries[i].time);
                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, entries[i].time);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, entries[i].time);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, entries[i].time);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, entries[i].time);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, entries[i].time);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, entries[i].time);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents8,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime8, entries[i].time);
                        break;
                    case 9:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents9,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime9, entries[i].time);
                        break;
                    case 10:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents10,
                                Html.fromHtml(entries[i].title + entries[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime10, entries[i].time);
                        break;
                    case 11:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
                        break;
                    default:
                }
            }
        }
        else if(currentCalendarIndex == 1){

            ArrayList<String[]> rows = agendaLoader.rows;

            // Every row counts toward taskCount with no cap, so with 11 or more rows the clearing
            // loop below clears nothing.
            taskCount = rows.size();

            for (int i = 0; i < rows.size(); i++) {
                styler.style(themeName, rows.get(i)[0], rows.get(i)[1]);
                rows.get(i)[0] = styler.title;
                rows.get(i)[1] = styler.body;
                switch (i + 1) {
                    case 1:
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, rows.get(i)[2]);
                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, rows.get(i)[2]);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, rows.get(i)[2]);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, rows.get(i)[2]);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, rows.get(i)[2]);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, rows.get(i)[2]);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, rows.get(i)[2]);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents8,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime8, rows.get(i)[2]);
                        break;
                    case 9:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents9,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime9, rows.get(i)[2]);
                        break;
                    case 10:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents10,
                                Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime10, rows.get(i)[2]);
                        break;
                    case 11:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
                        break;
                    default:
                }
            }
        }

        // Counts down from 12, which matches no case, and blanks each slot above taskCount.
        // Example: taskCount 2 runs i from 12 to 3, emptying contents and times 3 to 10 and hiding
        // dividers 2 to 10; divider 1 stays shown. With taskCount 0, slot 1 is emptied too.
        for(int i = 12; i > taskCount; i--){
            // 残りの行を空にする
            switch(i){
                case 1:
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
                    views.setTextViewText(R.id.TextViewWidgetTaskContents8, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime8, "");
                    break;
                case 9:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents9, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime9, "");
                    break;
                case 10:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents10, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime10, "");
                    break;
                // Slot 11 only hides divider 10, matching the fill side.
                case 11:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.GONE);
                    break;
                default:
            }
        }



        // タイトルをタップしたら切り替わるように
        Intent changeIntent = new Intent("my.Frank.widget.CHANGE_TITLE_FOR_44").setClass(context, Widget_44.class);
        // The title tap broadcasts an explicit intent to this class, which onReceive matches by
        // its action string. FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with this
        // request code and action instead of keeping the old one. FLAG_IMMUTABLE stops whoever
        // sends it from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, changeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The click target is the whole title container, so a tap anywhere in it sends the toggle
        // broadcast.
        views.setOnClickPendingIntent(R.id.RelativeLayoutWidgetTitle, pendingIntent);

        // Task タップでアプリ起動. Task を指定して起動
        Intent intent = new Intent(context, Frank.class);
        intent.putExtra("fromMemo", false);
        // The two activity intents differ only in the fromMemo extra, and extras are ignored when
        // the system matches PendingIntents. The distinct request codes 1 and 0 are what keep the
        // task and memo taps from sharing one PendingIntent and one extra value.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingIntent2);
        Intent intent2 = new Intent(context, Frank.class);
        intent2.putExtra("fromMemo", true);
        // Request code 0 here does not clash with the title broadcast's code 0, because activity
        // and broadcast PendingIntents are matched separately.
        PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo, pendingIntent3);


        // The returned views hold the widget's full state, so onUpdate can send them with
        // updateAppWidget as a complete replacement.
        return views;
    }

    /**
     * Returns a new RemoteViews for the stored widgetTheme; the views argument is not read. Seven
     * theme names are recognized and each sets themeName. A null, empty or unrecognized value, or
     * an empty settings table, gives widget43 and leaves themeName as it was.
     */
    private RemoteViews chooseLayout(RemoteViews views, Context context) {

        // Only the first row's widgetTheme is read, with the same cursor-position precondition as
        // in onUpdate.
        SettingDatabase settingsStore = SettingDatabase.getInstance(context);
        Cursor settingsCursor = settingsStore.getSettings();
        if(settingsCursor.getCount() > 0) {
            // null and the empty string are rejected before any comparison, so equals is never
            // called on a null value.
            if(settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")) != null &&
                    !settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("")) {
                // Each recognized name pairs a layout with the identical themeName string, so
                // EntryStyler receives exactly the stored theme.
                if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("black_default")) {
                    views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                    themeName = "black_default";
                } else if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("black_transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_black_transparent);
                    themeName = "black_transparent";
                }else if(settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("white")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_white);
                    themeName = "white";
                } else if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent);
                    themeName = "white_transparent";
                } else if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent2")) {
                   views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent2);
                    themeName = "white_transparent2";
                } else if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("transparent")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent);
                    themeName = "transparent";
                } else if (settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme")).equals("transparent2")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent2);
                    themeName = "transparent2";
                } else {
                    // An unrecognized name falls back to widget43 without touching themeName, so
                    // task styling then uses whatever themeName already holds.
                    views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                }
            }else{
                views = new RemoteViews(context.getPackageName(),R.layout.widget43);
            }
        }else{
            views = new RemoteViews(context.getPackageName(),R.layout.widget43);
        }
        // Closed on every path, including an empty table, before the views are returned.
        settingsCursor.close();
        return views;
    }

    /**
     * Handles the title-tap broadcast set up in buildViews. For that action it switches the
     * visible panel and stores the new status, but only when the settings table has a row;
     * otherwise nothing on the widget changes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must stay first: AppWidgetProvider's own onReceive dispatches update, delete and related
        // system broadcasts to onUpdate and the other callbacks. Unmatched actions, including the
        // custom one, pass through to the code below.
        super.onReceive(context, intent);

        String action = intent.getAction();

        // The string must match the action set on changeIntent in buildViews, since a tap on the
        // title sends exactly that intent.
        if (action.equals("my.Frank.widget.CHANGE_TITLE_FOR_44")) {
            // Starts null but gets a layout on every path inside the non-empty branch, so the
            // calls below always have views to act on.
            RemoteViews views = null;
            SettingDatabase settingsStore = SettingDatabase.getInstance(context);
            // This first cursor supplies widgetStatusTask, which is read further down after the
            // layout is chosen. It stays open until the end of the branch.
            Cursor settingsCursor = settingsStore.getSettings();
            if(settingsCursor.getCount() > 0) {
                // A second cursor from the same store repeats chooseLayout's theme selection
                // inline, with the same seven names, the same themeName updates and the same
                // widget43 fallback.
                SettingDatabase settingsStore2 = SettingDatabase.getInstance(context);
                Cursor settingsCursor2 = settingsStore2.getSettings();
                if(settingsCursor2.getCount() > 0) {
                    if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")) != null &&
                            !settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("")){
                        if (settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("black_default")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                            themeName = "black_default";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("black_transparent")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_black_transparent);
                            themeName = "black_transparent";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("white")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_white);
                            themeName = "white";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_white_transparent);
                            themeName = "white_transparent";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent2")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_white_transparent2);
                            themeName = "white_transparent2";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("transparent")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_transparent);
                            themeName = "transparent";
                        }else if(settingsCursor2.getString(settingsCursor2.getColumnIndexOrThrow("widgetTheme")).equals("transparent2")) {
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43_transparent2);
                            themeName = "transparent2";
                        }else{
                            views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                        }
                    }else{
                        views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                    }
                }else{
                    views = new RemoteViews(context.getPackageName(),R.layout.widget43);
                }
                // Only the theme cursor is closed here; the status cursor is still read below.
                settingsCursor2.close();

                // ステータスが Task の場合、Memo に変える
                if (settingsCursor.getInt(settingsCursor.getColumnIndexOrThrow("widgetStatusTask")) == 1) {

                    // ステータスを変更
                    views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
                    // Task, Memo
                    views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
                    // Status 1 means the task panel is showing, so the tap switches to memo. These
                    // are the same three changes onUpdate makes when the status is not 1.
                    views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
                    // task, memo のアイコンも
                    views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);

                    // Stores the new mode, so the next tap and the next onUpdate, which both read
                    // widgetStatusTask, start from it.
                    SettingDatabase.getInstance(context).setWidgetStatusTask(false);


                } else {
                    // ステータスを変更
                    views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Task");
                    // Task, Memo
                    views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.VISIBLE);
                    // Any status other than 1 switches to the task panel, so a zero or other value
                    // always leads to tasks on the next tap.
                    views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.GONE);
                    // task, memo のアイコンも
                    views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.summary_with_shadow);

                    // Stores the task mode; the next tap reads it back and flips to memo.
                    SettingDatabase.getInstance(context).setWidgetStatusTask(true);
                }

                ComponentName thisWidget = new ComponentName(context, Widget_44.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // partiallyUpdateAppWidget merges only the text, visibility and image changes made
                // here into each instance's current views. The memo and task rows filled by the
                // last onUpdate therefore stay in place, whereas a full updateAppWidget with these
                // views would show only the fresh layout plus these changes.
                manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);

            }
            // Closed whether or not the table had a row, since the status cursor is opened on
            // every pass through the custom action.
            settingsCursor.close();
        }
    }
}
