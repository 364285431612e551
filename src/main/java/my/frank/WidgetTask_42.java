/*
 * Fills a home-screen widget with up to four agenda rows, each a styled contents line and a time,
 * and opens Frank when the widget is tapped. onUpdate builds one RemoteViews through
 * buildWidgetViews and applies it to every placed instance of this provider. buildWidgetViews
 * calls resolveLayout first, so currentTheme holds the chosen theme before EntryStyler restyles
 * each loaded entry. Slots are filled from the first one up, and every slot past the loaded count
 * is then blanked with its divider hidden.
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

public class WidgetTask_42 extends AppWidgetProvider {
    /**
     * Returns the complete views for one update. Slot n (1 to 4) receives entry n-1 and, for n of
     * 2 or more, divider n-1, so dividers sit only between filled rows. A fifth entry only shows
     * divider 4, and later entries match no case and are not displayed.
     */
    private RemoteViews buildWidgetViews(Context context) {
        SharedPreferences spr = context.getSharedPreferences("preference",Context.MODE_PRIVATE);
        // 0 selects loader.entries and 1 selects loader.rows. Any other value leaves count at
        // 0, so every row is blanked.
        int currentCalendar = spr.getInt("currentCalendar",0);

        // Must come before styling, because it sets currentTheme. The null argument is always
        // replaced inside resolveLayout.
        RemoteViews views = resolveLayout(null, context);
        AgendaLoader loader = new AgendaLoader(context);
        loader.load(currentCalendar);
        int count = 0;

        EntryStyler styler = new EntryStyler(Objects.requireNonNull(loader));
        if(currentCalendar==0) {
            AgendaEntry[] results = loader.entries;
            // Precondition: entries holds at least entryCount elements, or results[i] throws
            // ArrayIndexOutOfBoundsException.
            count = loader.entryCount;
            for (int i = 0; i < count; i++) {
                // The styled output is left in styler.title and styler.body and overwritten by the
                // next call, so it is copied back into the loader's entry immediately.
                styler.style(currentTheme, results[i].title, results[i].body);
                results[i].title = styler.title;
                results[i].body = styler.body;
                switch(i+1) {
                    case 1:
                        // The joined title and body are parsed as HTML, so tags render as
                        // formatting.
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
                        // A fifth entry has no text slot and only makes divider 4 visible.
                        views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
                        break;
                }
            }
        }
        else if(currentCalendar==1) {
            // Each row is read as title at index 0, body at 1 and time at 2. The styled strings
            // are written back into the row array.
            ArrayList<String[]> taskRows = loader.rows;
            count = taskRows.size();
            for(int i = 0; i < count ; i++) {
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
                        break;
                }
            }
        }

        // Clear the rows and dividers past the last shown entry
        for(int i=12; i>count; i--) {
            // Worked example: with count 2, i runs from 12 down to 3. 12 through 6 match no case,
            // 5 hides divider 4, and 4 and 3 blank those rows and hide dividers 3 and 2, leaving
            // rows 1 and 2 and divider 1. With count 0, row 1 is blanked too. With count 5 or
            // more, no case is reached.
            switch(i) {
                case 5:
                    views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.GONE);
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
                // Slot 1 has no divider, so only its texts are cleared.
                case 1:
                    views.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
                    views.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
                    break;
            }
        }
        // The click action targets Frank and carries fromMemo false.
        Intent intent = new Intent(context, Frank.class);
        intent.putExtra("fromMemo",false);
        // A tap on the outer layout opens Frank with request code 1 and flags FLAG_IMMUTABLE alone.
        PendingIntent pendingintent = PendingIntent.getActivity(context,1,intent,PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingintent);
        return views;
    }

    /**
     * Read by the styler and set only by resolveLayout. Its starting value is black_default.
     */
    String currentTheme = "black_default";
    /**
     * No settings rows, or a null, empty or unrecognized name, gives the default layout.
     */
    private RemoteViews resolveLayout(RemoteViews views, Context context) {
        // getColumnIndexOrThrow below throws IllegalArgumentException if widgetTheme is not a
        // column. The cursor is closed before returning.
        Cursor theme = SettingDatabase.getInstance(context).getSettings();
        if(theme.getCount()>0) {
            String selectedTheme = theme.getString(theme.getColumnIndexOrThrow("widgetTheme"));
            // Matching uses case-sensitive equals, so a stored "White" falls through to the final
            // default layout, and only the seven exact names change currentTheme.
            if (selectedTheme == null || selectedTheme.equals("")) views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
            else if (selectedTheme.equals("black_default")) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgettask);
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
        theme.close();
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // appWidgetIds is ignored. The single RemoteViews goes through the ComponentName to every
        // instance of this provider, and the manager argument is replaced by getInstance.
        RemoteViews views = buildWidgetViews(context);
        ComponentName watchWidget = new ComponentName(context,WidgetTask_42.class);
        appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(watchWidget, views);
    }
}
