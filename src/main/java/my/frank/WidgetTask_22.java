/*
 * Renders a compact home-screen widget that lists up to four agenda items, each with content text
 * and a time. onUpdate calls buildViews. buildViews first calls resolveTheme, which picks a layout
 * from the stored widgetTheme setting and sets themeName. It then loads agenda data through
 * AgendaLoader and styles each item with EntryStyler under that theme name. Items fill slots in
 * order, and a clearing pass empties the slots past the item count. The result, with a tap action
 * that opens Frank, is applied to every widget of this provider.
 */
package my.Frank;

import android.app.Activity;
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

public class WidgetTask_22 extends AppWidgetProvider {

	/**
	 * Read by every style call. Only a recognised widgetTheme value changes it; otherwise it keeps
	 * its prior value, which starts as black_default.
	 */
	String themeName = "black_default";

	private RemoteViews buildViews(Context context) {

		SharedPreferences pref = context.getSharedPreferences("preference",
				Activity.MODE_PRIVATE);
		// A value of 0 uses entries and entryCount, and 1 uses rows. Any other value leaves
		// listItemCount at 0, so every slot is blanked.
		int currentCalendar = pref.getInt("currentCalendar", 0);

		// Must come before styling because it sets themeName. The null argument is never read,
		// since every branch creates a new RemoteViews.
		RemoteViews view = resolveTheme(null, context);

		AgendaLoader myAgendaLoader = new AgendaLoader(context);
		// The branches below read entries and entryCount when the value is 0, and rows when it is
		// 1.
		myAgendaLoader.load(currentCalendar);

		// Results come back through entryStyler.title and entryStyler.body, so they are copied
		// immediately after each style call.
		final EntryStyler entryStyler = new EntryStyler(Objects.requireNonNull(myAgendaLoader));
		int listItemCount = 0;
		if (currentCalendar == 0) {
			final AgendaEntry[] G = myAgendaLoader.entries;
			final int G_count = myAgendaLoader.entryCount;
			// Slot number is i + 1. Slots 1 to 4 receive HTML-parsed content and time. Slot 5 only
			// shows divider 4, and any sixth or later item is styled but never displayed.
			for (int i = 0; i < G_count; i++) {
				// The styled text replaces title and body inside the loader's own entries.
				entryStyler.style(themeName, G[i].title, G[i].body);
				G[i].title = entryStyler.title;
				G[i].body = entryStyler.body;
				
				switch (i + 1) {
				// Slot 1 shows no divider, and each later slot k makes divider k - 1 visible.
				case 1:				
					view.setTextViewText(R.id.TextViewWidgetTaskContents1, Html
							.fromHtml(G[i].title + G[i].body));
					view.setTextViewText(R.id.TextViewWidgetTaskTime1, G[i].time);
					break;
				case 2:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents2, Html
							.fromHtml(G[i].title + G[i].body));
					view.setTextViewText(R.id.TextViewWidgetTaskTime2, G[i].time);
					break;
				case 3:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents3, Html
							.fromHtml(G[i].title + G[i].body));
					view.setTextViewText(R.id.TextViewWidgetTaskTime3, G[i].time);
					break;
				case 4:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents4, Html
							.fromHtml(G[i].title + G[i].body));
					view.setTextViewText(R.id.TextViewWidgetTaskTime4, G[i].time);
					break;
				case 5:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4,
							View.VISIBLE);
					break;
				}
			}
			// A count of 5 or more means the clear loop reaches only values 6 to 12, which match
			// no case, so no slot is blanked.
			listItemCount = G_count;
		} else if (currentCalendar == 1) {
			final ArrayList<String[]> rows = myAgendaLoader.rows;
			final int DashGoogle_count = rows.size();
			// Mirrors the entries branch, with the time taken from index 2 of each row array.
			for (int i = 0; i < DashGoogle_count; i++) {
				// Each row is {title, body, time}. Only title and body are styled.
				entryStyler.style(themeName, rows.get(i)[0], rows.get(i)[1]);
				rows.get(i)[0] = entryStyler.title;
				rows.get(i)[1] = entryStyler.body;
				
				switch (i + 1) {
				case 1:				
					view.setTextViewText(R.id.TextViewWidgetTaskContents1, Html
							.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
					view.setTextViewText(R.id.TextViewWidgetTaskTime1,
							rows.get(i)[2]);
					break;
				case 2:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents2, Html
							.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
					view.setTextViewText(R.id.TextViewWidgetTaskTime2,
							rows.get(i)[2]);
					break;
				case 3:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents3, Html
							.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
					view.setTextViewText(R.id.TextViewWidgetTaskTime3,
							rows.get(i)[2]);
					break;
				case 4:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3,
							View.VISIBLE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents4, Html
							.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
					view.setTextViewText(R.id.TextViewWidgetTaskTime4,
							rows.get(i)[2]);
					break;
				case 5:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4,
							View.VISIBLE);
					break;
				}
			}
			// An empty rows list leaves this at 0, so every slot is cleared below.
			listItemCount = DashGoogle_count;
		}

		// clear the rows that have no entry
		for (int i = 12; i > listItemCount; i--) {
			// With 2 items, i runs from 12 down to 3. Slots 3 and 4 are emptied and dividers 2 to
			// 4 hidden, while divider 1, shown for slot 2, stays visible.
			switch (i) {
			// Hit only when there are no items, emptying the first slot.
			case 1:
				view.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
				view.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
				break;
			case 2:
				view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1,
						View.GONE);
				view.setTextViewText(R.id.TextViewWidgetTaskContents2, "");
				view.setTextViewText(R.id.TextViewWidgetTaskTime2, "");
				break;
			case 3:
				view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2,
						View.GONE);
				view.setTextViewText(R.id.TextViewWidgetTaskContents3, "");
				view.setTextViewText(R.id.TextViewWidgetTaskTime3, "");
				break;
			case 4:
				view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3,
						View.GONE);
				view.setTextViewText(R.id.TextViewWidgetTaskContents4, "");
				view.setTextViewText(R.id.TextViewWidgetTaskTime4, "");
				break;
			// Slot 5 has no text views, so clearing it only hides divider 4.
			case 5:
				view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4,
						View.GONE);
				break;
			}
		}

		Intent LaunchApp = new Intent(context, Frank.class);
		LaunchApp.putExtra("fromMemo", false);
		// Request code 1 with flags FLAG_IMMUTABLE alone returns any matching PendingIntent already registered,
		// keeping its original extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				LaunchApp, PendingIntent.FLAG_IMMUTABLE);
		// Taps on the LinearLayoutWidgetTask view launch Frank through the pending intent.
		view.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingIntent);

		return view;
	}

	/**
	 * Maps the widgetTheme value in the settings cursor to a layout. Each of the seven known names
	 * selects its matching layout and sets themeName. A null, empty or unknown value, or no rows,
	 * gives the default widgettask layout and leaves themeName unchanged.
	 */
	private RemoteViews resolveTheme(RemoteViews view, Context context) {

		final Cursor cursor = SettingDatabase.getInstance(context).getSettings();

		if (cursor.getCount() > 0) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the widgetTheme column is
			// absent.
			final String theme = cursor.getString(cursor
					.getColumnIndexOrThrow("widgetTheme"));
			if (theme == null || theme.equals("")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask);
			} else if (theme.equals("black_default")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask);
				themeName = "black_default";
			} else if (theme.equals("black_transparent")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_black_transparent);
				themeName = "black_transparent";
			} else if (theme.equals("white")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_white);
				themeName = "white";
			} else if (theme.equals("white_transparent")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_white_transparent);
				themeName = "white_transparent";
			} else if (theme.equals("white_transparent2")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_white_transparent2);
				themeName = "white_transparent2";
			} else if (theme.equals("transparent")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_transparent);
				themeName = "transparent";
			} else if (theme.equals("transparent2")) {
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask_transparent2);
				themeName = "transparent2";
			} else {
				// Unknown names use the default layout and keep the current themeName.
				view = new RemoteViews(context.getPackageName(),
						R.layout.widgettask);
			}

		} else {
			view = new RemoteViews(context.getPackageName(),
					R.layout.widgettask);
		}
		// The theme string is read before the cursor is closed.
		cursor.close();

		return view;
	}

	/**
	 * Pushes one view for the whole provider through its ComponentName, so every widget of
	 * WidgetTask_22 shows the same content. The appWidgetManager and appWidgetIds arguments are
	 * not used.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final RemoteViews view = buildViews(context);
		final ComponentName me = new ComponentName(context,
				WidgetTask_22.class);
		AppWidgetManager.getInstance(context).updateAppWidget(me, view);
	}
}
