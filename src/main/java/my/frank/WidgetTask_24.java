/*
 * Fills a home-screen widget with up to ten agenda rows, each a styled contents line and a time,
 * and opens Frank when the widget is tapped. onUpdate builds one RemoteViews through
 * buildWidgetViews and pushes it to every placed instance of this provider. buildWidgetViews first
 * calls resolveLayout, which picks a layout from the settings database and records the theme name
 * in currentTheme. Only after that does it load entries and have EntryStyler restyle each one for
 * that theme. Slots are filled from the first one up, then every slot past the loaded count is
 * blanked and its divider hidden.
 */
package my.Frank;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Objects;

import my.db.SettingDatabase;

public class WidgetTask_24 extends AppWidgetProvider {
    /**
     * Returns the complete views for one update. Slot n (1 to 10) receives entry n-1, and for n of
     * 2 or more the divider numbered n-1 is shown as well, so dividers appear only between filled
     * rows. An eleventh entry only shows divider 10, and entries past the eleventh match no case
     * and are not displayed.
     */
    private RemoteViews buildWidgetViews(Context context) {
        // "currentCalendar" picks the source: 0 uses loader.entries and 1 uses loader.rows.
        // Any other value shows nothing, because count stays 0 and the clearing loop blanks every
        // row.
        SharedPreferences spr = context.getSharedPreferences("preference",Context.MODE_PRIVATE);
        int currentCalendar = spr.getInt("currentCalendar",0);

        // This must run before any styling, because resolveLayout sets currentTheme, which
        // styler.style reads below. The null argument is discarded, since every branch of
        // resolveLayout assigns a new RemoteViews.
        RemoteViews views = resolveLayout(null, context);
        AgendaLoader loader = new AgendaLoader(context);
        // Loading is given the same selector value that picks the branch below.
        loader.load(currentCalendar);
        // Shared by both branches and the clearing loop. It must equal the number of filled slots,
        // or filled rows would be blanked again.
        int count = 0;

        EntryStyler styler = new EntryStyler(Objects.requireNonNull(loader));
        if(currentCalendar==0) {
            AgendaEntry[] results = loader.entries;
            // Precondition: entries holds at least entryCount elements, or results[i] throws
            // ArrayIndexOutOfBoundsException.
            count = loader.entryCount;
            for (int i = 0; i < count; i++) {
                // style leaves its output in styler.title and styler.body, and the next call
                // replaces them, so both are copied out right away. Writing them back into the
                // entry means the loader's own array now holds the styled text.
                styler.style(currentTheme, results[i].title, results[i].body);
                results[i].title = styler.title;
                results[i].body = styler.body;
                // i+1 turns the zero-based index into the slot number used in the view ids.
                switch(i+1) {
                    case 1:
                        // Title and body are joined and parsed as HTML, so tags in either string
                        // render as formatting rather than showing as text.
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, results[i].time);

                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, results[i].time);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, results[i].time);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, results[i].time);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, results[i].time);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, results[i].time);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, results[i].time);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents8, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime8, results[i].time);
                        break;
                    case 9:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents9, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime9, results[i].time);
                        break;
                    case 10:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents10, Html.fromHtml(results[i].title + results[i].body));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime10, results[i].time);
                        break;
                    // An eleventh entry has no text slot of its own and only makes divider 10
                    // visible.
                    case 11:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
                        break;
                }
            }
        }
        else if(currentCalendar==1) {
            // Each row is read as title at index 0, body at 1 and time at 2. A shorter array
            // throws ArrayIndexOutOfBoundsException.
            ArrayList<String[]> taskRows = loader.rows;
            count = taskRows.size();
            // The bound is re-read from the list on each pass. The loop neither adds nor removes
            // rows, so it stays equal to count.
            for(int i = 0; i < taskRows.size() ; i++) {
                // Uses the same styling contract as the first branch, but the styled strings
                // replace indexes 0 and 1 inside the row array itself.
                styler.style(currentTheme,taskRows.get(i)[0],taskRows.get(i)[1]);
                taskRows.get(i)[0] = styler.title;
                taskRows.get(i)[1] = styler.body;
                switch(i+1) {
                    case 1:
                        views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime1, taskRows.get(i)[2]);
                        break;
                    case 2:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime2, taskRows.get(i)[2]);
                        break;
                    case 3:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime3, taskRows.get(i)[2]);
                        break;
                    case 4:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime4, taskRows.get(i)[2]);
                        break;
                    case 5:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime5, taskRows.get(i)[2]);
                        break;
                    case 6:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime6, taskRows.get(i)[2]);
                        break;
                    case 7:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime7, taskRows.get(i)[2]);
                        break;
                    case 8:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents8, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime8, taskRows.get(i)[2]);
                        break;
                    case 9:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents9, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime9, taskRows.get(i)[2]);
                        break;
                    case 10:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
                        views.setTextViewText(R.id.TextViewWidgetTaskContents10, Html.fromHtml(taskRows.get(i)[0] + taskRows.get(i)[1]));
                        views.setTextViewText(R.id.TextViewWidgetTaskTime10, taskRows.get(i)[2]);
                        break;
                    case 11:
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
                        break;
                }
            }
        }

        // Clear the rows and dividers past the last shown entry
        for(int i=12; i>count; i--) {
            // Worked example: with count 3, i runs from 12 down to 4. 12 matches no case, 11 hides
            // divider 10, and 10 through 4 blank rows 10 to 4 and hide dividers 9 to 3, so rows 1
            // to 3 and dividers 1 and 2 stay. With count 0, all ten rows are blanked, row 1
            // included. With count 11 or more, no case is reached.
            switch(i) {
                case 11:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.GONE);
                    break;
                // This mirrors the fill side: slot i owns divider i-1, so clearing slot i also
                // hides that divider.
                case 10:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents10, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime10, "");
                    break;
                case 9:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents9, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime9, "");
                    break;
                case 8:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents8, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime8, "");
                    break;
                case 7:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents7, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime7, "");
                    break;
                case 6:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents6, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime6, "");
                    break;
                case 5:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents5, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime5, "");
                    break;
                case 4:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents4, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime4, "");
                    break;
                case 3:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents3, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime3, "");
                    break;
                case 2:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.GONE);
                    views.setTextViewText(R.id.TextViewWidgetTaskContents2, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime2, "");
                    break;
                // Slot 1 has no divider of its own, so only its two texts are blanked.
                case 1:
                    views.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
                    break;
            }
        }
        // Tapping the widget's outer layout launches Frank with fromMemo set to false.
        Intent intent = new Intent(context, Frank.class);
        intent.putExtra("fromMemo",false);
        // Request code 1 and flags FLAG_IMMUTABLE alone identify this PendingIntent to the system. A matching one
        // registered elsewhere would be reused rather than created again.
        PendingIntent pendingintent = PendingIntent.getActivity(context,1,intent,PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingintent);
        // Nothing reaches the widget until onUpdate hands these views to the manager.
        return views;
    }

    /**
     * The theme name set by resolveLayout and passed to the styler. It starts as black_default and
     * otherwise holds whatever an earlier call on this instance stored.
     */
    String currentTheme = "black_default";
    /**
     * Picks the layout from the first settings row. A null, empty or unrecognized theme name, or no
     * rows at all, gives the default layout and leaves currentTheme unchanged.
     */
    private RemoteViews resolveLayout(RemoteViews views, Context context) {
        // getColumnIndexOrThrow below throws IllegalArgumentException if the widgetTheme column is
        // absent.
        Cursor theme = SettingDatabase.getInstance(context).getSettings();
        if(theme.getCount()>0) {
            String selectedTheme = theme.getString(theme.getColumnIndexOrThrow("widgetTheme"));
            // Names are matched exactly with equals, which is case-sensitive, so a stored "White"
            // falls through to the final default branch.
            if (selectedTheme == null || selectedTheme.equals("")) views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
            else if (selectedTheme.equals("black_default")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
                // Recorded so that styler.style receives the theme that matches the layout just
                // chosen.
                currentTheme = "black_default";
            }
            else if (selectedTheme.equals("black_transparent")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_black_transparent);
                currentTheme = "black_transparent";
            }
            else if (selectedTheme.equals("white")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_white);
                currentTheme = "white";
            }
            else if (selectedTheme.equals("white_transparent")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_white_transparent);
                currentTheme = "white_transparent";
            }
            else if (selectedTheme.equals("white_transparent2")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_white_transparent2);
                currentTheme = "white_transparent2";
            }
            else if (selectedTheme.equals("transparent")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_transparent);
                currentTheme = "transparent";
            }
            else if (selectedTheme.equals("transparent2")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask_transparent2);
                currentTheme = "transparent2";
            }
            else views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
        }
        else views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
        // Reached on every normal path, after the name has been read.
        theme.close();
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // appWidgetIds is not used. One RemoteViews is built and applied through the ComponentName
        // to every placed instance of this provider, so all instances show the same content. The
        // manager passed in is replaced by getInstance for the same context.
        RemoteViews views = buildWidgetViews(context);
        ComponentName watchWidget = new ComponentName(context,WidgetTask_24.class);
        appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(watchWidget, views);
    }
}
