/*
 * Renders a home-screen agenda widget with up to ten text rows. onUpdate asks buildViews for a
 * RemoteViews tree and pushes it to every instance of this provider at once. buildViews calls
 * resolveLayout first, which picks a layout from the stored widget theme and records the theme
 * name in a field. It then loads entries from one of two AgendaLoader sources and passes each
 * title and body through EntryStyler with that theme name. Finally it writes the rows, hides
 * unused rows and dividers, and attaches a click intent that opens Frank; because styling reads
 * the field that resolveLayout sets, that call must come first.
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

import my.db.SettingDatabase;

public class WidgetTask_44 extends AppWidgetProvider {

	/**
	 * Theme name handed to EntryStyler. resolveLayout overwrites it only for the seven theme
	 * strings it recognises; for a null, empty, unknown or missing setting it keeps whatever value
	 * this instance already held, "black_default" on a fresh instance.
	 */
	String themeName = "black_default";
	
	/**
	 * Ignores the passed ids and manager: updateAppWidget with a ComponentName applies the same
	 * views to every widget of this provider, so all instances always show identical content.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {
    	RemoteViews updateViews = buildViews(context);  /* Build views for updating the homescreen widget */
	    ComponentName thisWidget = new ComponentName(context, WidgetTask_44.class);  /* Get the component name so AppWidgetManager knows */
	    AppWidgetManager manager = AppWidgetManager.getInstance(context); /*Update the Widget*/
	    manager.updateAppWidget(thisWidget, updateViews);
	}
	

	/**
	 * Builds the whole widget tree. Rows are numbered 1 to 10, each with a contents view and a
	 * time view, and divider k sits between row k and row k+1, so filling row n (n of 2 or more)
	 * also makes divider n-1 visible.
	 */
	public RemoteViews buildViews(Context context) {
		// Get the layout for the App Widget and attach an on-click listener
		// to the widget
		SharedPreferences mPref = context.getSharedPreferences("preference",Context.MODE_PRIVATE);
		// 0 reads AgendaLoader.entries and 1 reads rows. Any other value leaves entry at 0,
		// so the clearing loop blanks every row.
		int whichCal = mPref.getInt("currentCalendar", 0);
		// Must run before any styling because it sets themeName, which the style calls below read.
		// The null argument has no effect, since resolveLayout always creates its own views.
		RemoteViews views = resolveLayout(null,context);
		
		// data fetching
		int entry = 0;
		// load fills either entries with entryCount or rows, and the branch below reads the one
		// that matches whichCal.
		AgendaLoader al = new AgendaLoader(context);
		al.load(whichCal);
		// The styler returns its result through its title and body fields after each style call,
		// so those fields must be read before the next call replaces them.
		EntryStyler entryStyler = new EntryStyler(al);
		
		if(whichCal == 0){
			AgendaEntry[] contents = al.entries;
			entry = al.entryCount;
			for(int i=0; i<entry; i++){
				entryStyler.style(themeName, contents[i].title, contents[i].body);
				// Writes the styled strings back into the loader's entry objects, so after this
				// loop al.entries holds styled text instead of the loaded text.
				contents[i].title = entryStyler.title;
				contents[i].body = entryStyler.body;
				// Only rows 1 to 10 get text. An eleventh entry only shows divider 10, and entries
				// past the eleventh match no case and are skipped.
				switch(i+1){ // fill the rows in order
				case 1:
					// Title and body are joined and parsed as HTML, so any markup the styler adds
					// is rendered as formatting rather than shown as literal tags.
					views.setTextViewText(R.id.TextViewWidgetTaskContents1,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime1, contents[i].time);
					break;
				case 2:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents2,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime2,  contents[i].time);
					break;
				case 3:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents3,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime3,  contents[i].time);
					break;
				case 4:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents4,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime4,  contents[i].time);
					break;
				case 5:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents5,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime5,  contents[i].time);
					break;
				case 6:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents6,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime6,  contents[i].time);
					break;
				case 7:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents7,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime7,  contents[i].time);
					break;
				case 8:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents8,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime8,  contents[i].time);
					break;
				case 9:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents9,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime9,  contents[i].time);
					break;
				case 10:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents10,  Html.fromHtml(contents[i].title+contents[i].body));
					views.setTextViewText(R.id.TextViewWidgetTaskTime10,  contents[i].time);
					break;
				case 11:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
					break;
				}
			}
		} else if(whichCal == 1){
			// Each element is read as {title, body, time} at indexes 0, 1 and 2.
			ArrayList<String[]> contents = al.rows;
			// entry is the full list size, not capped at ten, and it sets where the clearing loop
			// below starts.
			entry = contents.size();
			for (int i = 0; i < contents.size(); i++) {
				entryStyler.style(themeName, contents.get(i)[0], contents.get(i)[1]);
				// Styled text replaces the original strings in place inside each row array,
				// mutating al.rows.
				contents.get(i)[0] = entryStyler.title;
				contents.get(i)[1] = entryStyler.body;
				switch (i + 1) { // fill the rows in order
				case 1:
					views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime1,	contents.get(i)[2]);
					break;
				case 2:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime2,	contents.get(i)[2]);
					break;
				case 3:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime3,	contents.get(i)[2]);
					break;
				case 4:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime4,	contents.get(i)[2]);
					break;
				case 5:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime5,	contents.get(i)[2]);
					break;
				case 6:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime6,	contents.get(i)[2]);
					break;
				case 7:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime7,	contents.get(i)[2]);
					break;
				case 8:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents8, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime8,	contents.get(i)[2]);
					break;
				case 9:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider8, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents9, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime9,	contents.get(i)[2]);
					break;
				case 10:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider9, View.VISIBLE);
					views.setTextViewText(R.id.TextViewWidgetTaskContents10, Html.fromHtml(contents.get(i)[0] +contents.get(i)[1]));
					views.setTextViewText(R.id.TextViewWidgetTaskTime10, contents.get(i)[2]);
					break;
				case 11:
					views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.VISIBLE);
					break;
				}
			}
		}
		
		// Walks down from 12 to entry+1, setting each unfilled slot to empty text and its divider
		// to GONE. For example, entry 3 visits 12 down to 4: 12 matches no case, 11 hides divider
		// 10, and 10 down to 4 blank rows 10 to 4 and hide dividers 9 to 3, leaving rows 1 to 3
		// and dividers 1 and 2. With entry 0, case 1 also blanks row 1. With entry 12 or more the
		// loop does not run.
		for(int i = 12; i > entry; i--){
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
			case 11:
				views.setViewVisibility(R.id.ImageViewWidgetTaskDivider10, View.GONE);
				break;
			}
		}

		// set up intent for task btn
		Intent taskIntent = new Intent(context, Frank.class);
		// Extras are not part of PendingIntent matching. With flags FLAG_IMMUTABLE alone, an existing PendingIntent
		// with request code 1 and an equal intent is returned as is, keeping the extras it was
		// first created with.
		taskIntent.putExtra("fromMemo", false);
		PendingIntent taskPendingIntent = PendingIntent.getActivity(context, 1, taskIntent, PendingIntent.FLAG_IMMUTABLE);

		// attach click intent
		views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, taskPendingIntent);
		// The tree returned here is the same one onUpdate sends to all widget instances.
		return views;
	}
	
	
	/**
	 * Chooses the layout for the saved widget theme from the settings database and sets themeName
	 * to match it. Seven strings map to seven layouts, and anything else falls back to widgettask.
	 * The views parameter is always replaced, never used.
	 */
	public RemoteViews resolveLayout(RemoteViews views, Context context){
		// color theme
		Cursor theme = SettingDatabase.getInstance(context).getSettings();
		// An empty settings cursor means no saved theme, so the default layout is used and
		// themeName is left as it was.
		if (theme.getCount() > 0) {
			// Reads from the cursor's current position without moving it, so the value comes from
			// whichever row getSettings left the cursor on. getColumnIndexOrThrow throws if the
			// column is absent.
			String widgetTheme = theme.getString(theme.getColumnIndexOrThrow("widgetTheme"));
			// A null or empty theme takes the default layout without touching themeName.
			if (widgetTheme == null || widgetTheme.equals("")) {
				views = new RemoteViews(context.getPackageName(),R.layout.widgettask);
			} else {
				if (widgetTheme.equals("black_default")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask);
					themeName = "black_default";
				} else if (widgetTheme.equals("black_transparent")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_black_transparent);
					themeName = "black_transparent";
				} else if (widgetTheme.equals("white")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_white);
					themeName = "white";
				} else if (widgetTheme.equals("white_transparent")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_white_transparent);
					themeName = "white_transparent";
				} else if (widgetTheme.equals("white_transparent2")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_white_transparent2);
					themeName = "white_transparent2";
				} else if (widgetTheme.equals("transparent")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_transparent);
					themeName = "transparent";
				} else if (widgetTheme.equals("transparent2")) {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask_transparent2);
					themeName = "transparent2";
				} else {
					views = new RemoteViews(context.getPackageName(),R.layout.widgettask);
				}
			}
		} else {
			views = new RemoteViews(context.getPackageName(),R.layout.widgettask);
		}
		// The theme string has already been copied out, so the cursor can be closed here on every
		// path before the views are returned.
		theme.close();
		return views;
	}
}
