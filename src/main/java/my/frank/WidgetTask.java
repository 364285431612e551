/*
 * Renders a home-screen widget that lists up to seven agenda items, each with content text and a
 * time, with dividers that are shown or hidden along with the items. onUpdate calls buildViews.
 * buildViews first calls resolveTheme, which picks a layout from the stored widgetTheme setting
 * and records themeName. It then loads agenda data through AgendaLoader and styles each item with
 * EntryStyler under that theme name. Items fill numbered slots in order, and a second pass blanks
 * the slots past the item count. The finished view, with a tap action that opens Frank, is applied
 * to every widget of this provider.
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

public class WidgetTask extends AppWidgetProvider {

	/**
	 * Theme name passed to each EntryStyler.style call. resolveTheme sets it only for a recognised
	 * widgetTheme value. A missing, empty or unknown theme leaves whatever value the field already
	 * holds, which starts as black_default.
	 */
	String themeName = "black_default";

	public RemoteViews buildViews(Context context) {

		SharedPreferences pref = context.getSharedPreferences("preference", Activity.MODE_PRIVATE);
		// A value of 0 reads entries and entryCount, and 1 reads rows. Any other value fills
		// nothing, and the clear loop then blanks every slot.
		int currentCalendar = pref.getInt("currentCalendar", 0);

		// resolveTheme must run before the styling loops because it sets themeName, which every
		// style call reads. Its view argument is never read, and each branch builds a fresh
		// RemoteViews.
		RemoteViews view = resolveTheme(null, context);

		AgendaLoader myAgendaLoader = new AgendaLoader(context);
		// The branches below read this loader's entries and entryCount when the value is 0, and
		// its rows when it is 1.
		myAgendaLoader.load(currentCalendar);

		// EntryStyler hands back its output through its title and body fields, so each pair is
		// copied out right after its own style call and before the next one.
		final EntryStyler entryStyler = new EntryStyler(Objects.requireNonNull(myAgendaLoader));
		int listItemCount = 0;
		if (currentCalendar == 0) {
			final AgendaEntry[] G = myAgendaLoader.entries;
			final int G_count = myAgendaLoader.entryCount;
			// Index i maps to slot i + 1. Slots 1 to 7 receive content and time. Slot 8 only makes
			// divider 7 visible, and items from the ninth on are styled but not shown.
			for (int i = 0; i < G_count; i++) {
				// The styled title and body are written back into the loader's entries, so those
				// entries hold styled text afterwards.
				entryStyler.style(themeName, G[i].title, G[i].body);
				G[i].title = entryStyler.title;
				G[i].body = entryStyler.body;
				// The styled title and body are joined and parsed as HTML, while the time is set
				// as plain text.
				switch (i + 1) {
					// Slot 1 sets no divider. Each later slot k makes divider k - 1 visible.
					case 1:
						view.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime1, G[i].time);
						break;
					case 2:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime2, G[i].time);
						break;
					case 3:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime3, G[i].time);
						break;
					case 4:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime4, G[i].time);
						break;
					case 5:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime5, G[i].time);
						break;
					case 6:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime6, G[i].time);
						break;
					case 7:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(G[i].title + G[i].body));
						view.setTextViewText(R.id.TextViewWidgetTaskTime7, G[i].time);
						break;
					case 8:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
						break;
				}
			}
			// This count bounds the clear loop below. Any count of 8 or more leaves nothing to
			// clear, because the loop then only reaches values 9 to 12, which match no case.
			listItemCount = G_count;
		} else if (currentCalendar == 1) {
			final ArrayList<String[]> rows = myAgendaLoader.rows;
			final int DashGoogle_count = rows.size();
			// Same slot mapping as the entries branch, but each item is a String array with the
			// time at index 2.
			for (int i = 0; i < DashGoogle_count; i++) {
				// Each row is {title, body, time}. Indices 0 and 1 are replaced by their styled
				// text before display.
				entryStyler.style(themeName, rows.get(i)[0], rows.get(i)[1]);
				rows.get(i)[0] = entryStyler.title;
				rows.get(i)[1] = entryStyler.body;

				switch (i + 1) {
					case 1:
						view.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime1, rows.get(i)[2]);
						break;
					case 2:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime2, rows.get(i)[2]);
						break;
					case 3:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime3, rows.get(i)[2]);
						break;
					case 4:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime4, rows.get(i)[2]);
						break;
					case 5:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime5, rows.get(i)[2]);
						break;
					case 6:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime6, rows.get(i)[2]);
						break;
					case 7:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
						view.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(rows.get(i)[0] + rows.get(i)[1]));
						view.setTextViewText(R.id.TextViewWidgetTaskTime7, rows.get(i)[2]);
						break;
					case 8:
						view.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
						break;
				}
			}
			// With an empty rows list this stays 0, and the clear loop blanks all eight slots.
			listItemCount = DashGoogle_count;
		}

		// clear the rows that have no entry
		for (int i = 12; i > listItemCount; i--) {
			// i counts down from 12 to listItemCount + 1, and only cases 1 to 8 act. With 3 items,
			// i runs from 12 to 4, so slots 4 to 8 are blanked and dividers 3 to 7 hidden, while
			// divider 2, shown for slot 3, stays visible.
			switch (i) {
				// Reached only when listItemCount is 0, so the first slot is emptied only when
				// there are no items at all.
				case 1:
					view.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
					break;
				case 2:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents2, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime2, "");
					break;
				case 3:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents3, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime3, "");
					break;
				case 4:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents4, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime4, "");
					break;
				case 5:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents5, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime5, "");
					break;
				case 6:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents6, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime6, "");
					break;
				case 7:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.GONE);
					view.setTextViewText(R.id.TextViewWidgetTaskContents7, "");
					view.setTextViewText(R.id.TextViewWidgetTaskTime7, "");
					break;
				// Slot 8 has no text views here, so clearing it only hides divider 7.
				case 8:
					view.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.GONE);
					break;
			}
		}

		Intent LaunchApp = new Intent(context, Frank.class);
		LaunchApp.putExtra("fromMemo", false);
		// Tapping the widget opens Frank with fromMemo set to false. Request code 1 and flags FLAG_IMMUTABLE alone
		// mean an existing matching PendingIntent is returned unchanged.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, LaunchApp, PendingIntent.FLAG_IMMUTABLE);
		// Any tap on the LinearLayoutWidgetTask view fires the launch intent.
		view.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingIntent);

		return view;
	}

	/**
	 * Chooses the widget layout from the widgetTheme column of the settings cursor. Each
	 * recognised name selects the layout with the matching suffix and stores that name in
	 * themeName. A null, empty or unknown name, or an empty cursor, gives the default widgettask
	 * layout and leaves themeName as it was.
	 */
	public RemoteViews resolveTheme(RemoteViews view, Context context) {

		final Cursor cursor = SettingDatabase.getInstance(context).getSettings();

		if (cursor.getCount() > 0) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
			// widgetTheme column.
			final String theme = cursor.getString(cursor.getColumnIndexOrThrow("widgetTheme"));
			// Default layout, with themeName deliberately left untouched.
			if (theme == null || theme.equals("")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask);
			} else if (theme.equals("black_default")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask);
				themeName = "black_default";
			} else if (theme.equals("black_transparent")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_black_transparent);
				themeName = "black_transparent";
			} else if (theme.equals("white")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_white);
				themeName = "white";
			} else if (theme.equals("white_transparent")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_white_transparent);
				themeName = "white_transparent";
			} else if (theme.equals("white_transparent2")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_white_transparent2);
				themeName = "white_transparent2";
			} else if (theme.equals("transparent")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_transparent);
				themeName = "transparent";
			} else if (theme.equals("transparent2")) {
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask_transparent2);
				themeName = "transparent2";
			} else {
				// An unrecognised name falls back to the default layout without changing
				// themeName.
				view = new RemoteViews(context.getPackageName(), R.layout.widgettask);
			}

		} else {
			// With no settings rows the default layout is used and themeName keeps its current
			// value.
			view = new RemoteViews(context.getPackageName(), R.layout.widgettask);
		}
		// The theme string has already been read, so closing the cursor here does not affect the
		// chosen layout.
		cursor.close();

		return view;
	}

	/**
	 * Builds one view and pushes it through this provider's ComponentName, so all of its widgets
	 * show the same content. The appWidgetManager and appWidgetIds arguments are not used.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final RemoteViews view = buildViews(context);
		final ComponentName me = new ComponentName(context, WidgetTask.class);
		AppWidgetManager.getInstance(context).updateAppWidget(me, view);
	}
}
