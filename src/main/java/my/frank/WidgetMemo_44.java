/*
 * Shows memo texts from the calendar database in a home-screen widget with room for fifteen text
 * rows, drawn in a layout chosen from the widgetTheme setting. onUpdate calls buildMemoViews,
 * which starts from a new RemoteViews returned by chooseThemeViews. It writes memo N into row N,
 * shows divider N-1 for every memo after the first, and blanks and hides every position past the
 * last memo. The finished views are sent to every instance of this provider at once. No state is
 * held between updates, and each update reads the settings and memo data again.
 */
package my.Frank;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import my.db.CalendarDatabase;
import my.db.SettingDatabase;

public class WidgetMemo_44 extends AppWidgetProvider {
	/**
	 * Fills rows from fetchMemoByFolderState(0, null, false) in cursor order, clears the rows that have no memo, then sets
	 * the whole layout to open Frank.
	 */
	private RemoteViews buildMemoViews(Context context) {
		Resources res = context.getResources();
		// Layout chosen by the widget theme setting
		RemoteViews widgetMemoViews = null;
		// chooseThemeViews ignores the null passed in and always returns a new RemoteViews, so the
		// views sent at the end hold only the actions added in this call.
		widgetMemoViews = chooseThemeViews(widgetMemoViews, context);
		// 17 is one above the highest case, 16, so the clearing loop's first step, i = 17, matches
		// nothing in its switch.
		int maxCount = 17;
		Cursor memoCursor = CalendarDatabase.Companion.getInstance(context).fetchMemoByFolderState(0, null, false);

		// The cap applied below limits only the clearing loop. The do-while still reads every row
		// the cursor holds, including rows past position 16.
		int memoCount = memoCursor.getCount();
		if (memoCount > 0) { // if contain memo list
			int count = 1;
			// cap the count used by the clearing loop below
			if (memoCount > maxCount) {
				memoCount = maxCount;
			}
			// The row is read before any move, so the cursor must already be positioned on its
			// first row. The loop ends when moveToNext returns false after the last row.
			do {
				String memoText = memoCursor.getString(memoCursor.getColumnIndexOrThrow("text"));
				String title_j = memoText;

				// When title is empty,
				// display the no-title text
				if ((title_j == null) || title_j.equals("")) {
					// Only null and the exact empty string get the placeholder; a text made of
					// spaces is shown as it is.
					title_j = res.getString(R.string.no_title_with_parentheses);
				}

				// count is the 1-based position in cursor order. Example: memo 9 writes Contents9
				// and shows Divider8, and memo 1 shows no divider.
				switch (count) { // set memo items and their dividers
				case 1:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents1, title_j);
					break;
				case 2:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents2, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider1, View.VISIBLE);
					break;
				case 3:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents3, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider2, View.VISIBLE);
					break;
				case 4:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents4, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider3, View.VISIBLE);
					break;
				case 5:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents5, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider4, View.VISIBLE);
					break;
				case 6:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents6, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider5, View.VISIBLE);
					break;
				case 7:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents7, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
					break;
				case 8:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents8, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider7, View.VISIBLE);
					break;
				case 9:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents9, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider8, View.VISIBLE);
					break;
				case 10:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents10, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider9, View.VISIBLE);
					break;
				case 11:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents11, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider10, View.VISIBLE);
					break;
				case 12:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents12, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider11, View.VISIBLE);
					break;
				case 13:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents13, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider12, View.VISIBLE);
					break;
				case 14:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents14, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider13, View.VISIBLE);
					break;
				case 15:
					widgetMemoViews.setTextViewText(
							R.id.TextViewWidgetMemoContents15, title_j);
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider14, View.VISIBLE);
					break;
				case 16:
					// Position 16 has no text row in these layouts, so a sixteenth memo only shows
					// Divider15, and memos 17 and later change nothing.
					widgetMemoViews.setViewVisibility(
							R.id.ImageViewWidgetMemoDivider15, View.VISIBLE);
					break;
				}
				count++;
			} while (memoCursor.moveToNext());
		}
		// Closed before the clearing loop, which works from memoCount alone.
		memoCursor.close();

		// Clear the rows and dividers that have no memo
		for (int i = maxCount; i > memoCount; i--) {
			switch (i) {
			// Row 1 has no divider and is blanked only when there are no memos; with one memo the
			// loop stops at i = 2.
			case 1:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents1, "");
				break;
			case 2:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents2, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider1, View.GONE);
				break;
			case 3:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents3, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider2, View.GONE);
				break;
			case 4:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents4, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider3, View.GONE);
				break;
			case 5:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents5, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider4, View.GONE);
				break;
			case 6:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents6, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider5, View.GONE);
				break;
			case 7:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents7, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider6, View.GONE);
				break;
			case 8:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents8, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider7, View.GONE);
				break;
			case 9:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents9, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider8, View.GONE);
				break;
			case 10:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents10, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider9, View.GONE);
				break;
			case 11:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents11, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider10, View.GONE);
				break;
			case 12:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents12, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider11, View.GONE);
				break;
			case 13:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents13, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider12, View.GONE);
				break;
			case 14:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents14, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider13, View.GONE);
				break;
			case 15:
				widgetMemoViews
						.setTextViewText(R.id.TextViewWidgetMemoContents15, "");
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider14, View.GONE);
				break;
			case 16:
				widgetMemoViews.setViewVisibility(
						R.id.ImageViewWidgetMemoDivider15, View.GONE);
				break;
			}
		}

		// When layout is touched, run Frank activity
		Intent goPendingIntent = new Intent(context, Frank.class);
		// Intent equality, which decides whether an existing PendingIntent is matched, ignores
		// extras, so this extra does not make the PendingIntent distinct.
		goPendingIntent.putExtra("fromMemo", true);
		// Request code 0 and flags FLAG_IMMUTABLE alone. If an equal Intent already has a PendingIntent, that one is
		// reused as it is, and the fromMemo extra on it is not replaced.
		PendingIntent goPendingActivityIntent = PendingIntent.getActivity(
				context, 0, goPendingIntent, PendingIntent.FLAG_IMMUTABLE);
		// Bound to LinearLayoutWidgetMemo only; no row has its own action, so the launch says
		// nothing about which memo was touched.
		widgetMemoViews.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo,
				goPendingActivityIntent);

		return widgetMemoViews;
	}

	/**
	 * Reads widgetTheme from the settings cursor. No rows, null, empty, "black_default" or any other
	 * value not listed here all give the widgetmemo layout, so adding a theme needs a branch here.
	 */
	private RemoteViews chooseThemeViews(RemoteViews widgetViews, Context context) {
		SettingDatabase SETTINGS = SettingDatabase.getInstance(context);
		// The argument only seeds rv. Each branch below assigns a new RemoteViews, so the null
		// from buildMemoViews is never returned.
		RemoteViews rv = widgetViews;
		Cursor c = SETTINGS.getSettings();
		if (c.getCount() > 0) {
			// Only the cursor's current row is read, and getColumnIndexOrThrow throws
			// IllegalArgumentException if the settings have no widgetTheme column.
			String theme = c.getString(c.getColumnIndexOrThrow("widgetTheme"));
			if (theme == null || theme.equals("")) {
				rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
			} else if (theme.equals("black_default")) {
			     // buildMemoViews sets the same Contents and Divider ids on whichever layout these
			     // branches return.
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
			} else if (theme.equals("black_transparent")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_black_transparent);
			} else if (theme.equals("white")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white);
			} else if (theme.equals("white_transparent")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white_transparent);
			} else if (theme.equals("white_transparent2")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white_transparent2);
			} else if (theme.equals("transparent")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_transparent);
			} else if (theme.equals("transparent2")) {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo_transparent2);
			} else {
			     rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
			}
		} else {
			rv = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
		}
		c.close();
		return rv;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = buildMemoViews(context);
		// One set of views goes to every instance of this provider through its ComponentName;
		// appWidgetIds and the appWidgetManager parameter are not read.
		ComponentName thisWidget = new ComponentName(context,
				WidgetMemo_44.class);

		// Update the widget
		AppWidgetManager.getInstance(context).updateAppWidget(thisWidget,
				remoteViews);
	}
}
