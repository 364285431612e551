/*
 * Builds and pushes a home-screen agenda widget. On each update, onUpdate calls buildViews, which
 * first has chooseLayout pick a layout from the stored widget theme and record that theme in
 * currentTheme. It then loads the current calendar's agenda through AgendaLoader and styles each
 * title and body with EntryStyler for that theme. It fills up to seven text slots, showing a
 * divider before each filled slot after the first, and blanks the slots past the last entry. A tap
 * anywhere opens Frank, and the same RemoteViews goes to every instance of the widget.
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

public class WidgetTask_43 extends AppWidgetProvider {

	/**
	 * Theme name passed to EntryStyler. chooseLayout overwrites it for each recognised theme, but
	 * an empty, null or unknown theme leaves the value it already holds, which starts as
	 * black_default.
	 */
	String currentTheme = "black_default";

	/**
	 * Returns a fully populated RemoteViews. chooseLayout must run before the styling loop because
	 * it sets currentTheme, which the style calls below read.
	 */
	public RemoteViews buildViews(Context context) {
		// 저장된 설정에서 현재 달력이 무엇인지를 읽어온다
		SharedPreferences pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
		// Value 0 selects the loader's entries array and 1 its row list. Any other value fills
		// nothing, so ASize stays 0 and the clearing loop blanks every slot.
		int currentCalendar = pref.getInt("currentCalendar", 0);

		RemoteViews widgettask = chooseLayout(null, context);
		AgendaLoader at = new AgendaLoader(context);
		at.load(currentCalendar);

		EntryStyler et = new EntryStyler(at);

		// Number of entries placed. The clearing loop below starts just past it.
		int ASize = 0;

		if (currentCalendar == 0) {
			AgendaEntry[] agenda_entries = at.entries;
			// The count comes from entryCount rather than the array length, so only the first
			// entryCount elements are read.
			ASize = at.entryCount;
			for (int i = 0; i < ASize; i++) {
				// 스타일러를 거쳐 변환된 TEXT를 가져온다
				et.style(currentTheme, agenda_entries[i].title, agenda_entries[i].body);
				// style() reports its output through the styler's title and body fields, so they
				// must be copied out before the next call overwrites them. The copy also replaces
				// the loader's own entry text in place.
				agenda_entries[i].title = et.title;
				agenda_entries[i].body = et.body;

				// Entry i fills slot i+1, and slots 2 to 7 also show the divider above them. An
				// eighth entry only shows divider 7 and has no text slot. Entries from the ninth
				// on fall to default and are not shown.
				switch (i + 1) {
				case 1:
					// Title and body are joined before Html.fromHtml, so any HTML in the styled
					// strings is rendered as a single text.
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents1,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime1, agenda_entries[i].time);
					break;
				case 2:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents2,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime2, agenda_entries[i].time);
					break;
				case 3:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents3,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime3, agenda_entries[i].time);
					break;
				case 4:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents4,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime4, agenda_entries[i].time);
					break;
				case 5:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents5,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime5, agenda_entries[i].time);
					break;
				case 6:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents6,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime6, agenda_entries[i].time);
					break;
				case 7:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents7,
							Html.fromHtml(agenda_entries[i].title + agenda_entries[i].body));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime7, agenda_entries[i].time);
					break;
				case 8:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
					break;
				default:
					break;
				}
			}
		} else if (currentCalendar == 1) {
			// Each row is read as {title, body, time}. The styled title and body replace indexes 0
			// and 1 in place.
			ArrayList<String[]> gan = at.rows;
			ASize = gan.size();
			for (int i = 0; i < ASize; i++) {
				// 스타일러를 거쳐 변환된 TEXT를 가져온다
				et.style(currentTheme, gan.get(i)[0], gan.get(i)[1]);
				gan.get(i)[0] = et.title;
				gan.get(i)[1] = et.body;

				// Identical slot layout to the entries branch: slot i+1, the divider above slots 2
				// to 8, and nothing past the eighth row.
				switch (i + 1) {
				case 1:
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents1,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime1, gan.get(i)[2]);
					break;
				case 2:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents2,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime2, gan.get(i)[2]);
					break;
				case 3:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents3,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime3, gan.get(i)[2]);
					break;
				case 4:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents4,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime4, gan.get(i)[2]);
					break;
				case 5:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents5,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime5, gan.get(i)[2]);
					break;
				case 6:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents6,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime6, gan.get(i)[2]);
					break;
				case 7:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
					widgettask.setTextViewText(R.id.TextViewWidgetTaskContents7,
							Html.fromHtml(gan.get(i)[0] + gan.get(i)[1]));
					widgettask.setTextViewText(R.id.TextViewWidgetTaskTime7, gan.get(i)[2]);
					break;
				case 8:
					widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}

		// 일정의 끝에서 화면의 끝까지의 공간을 처리한다
		// 지울 일정이 없는 값들을 지운다
		for (int i = 12; i > ASize; i--) {
			switch (i) {
			case 1:
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents1, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime1, "");
				break;
			case 2:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents2, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime2, "");
				break;
			case 3:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents3, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime3, "");
				break;
			case 4:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents4, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime4, "");
				break;
			case 5:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents5, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime5, "");
				break;
			case 6:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents6, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime6, "");
				break;
			case 7:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.GONE);
				widgettask.setTextViewText(R.id.TextViewWidgetTaskContents7, "");
				widgettask.setTextViewText(R.id.TextViewWidgetTaskTime7, "");
				break;
			case 8:
				widgettask.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.GONE);
				break;
			default:
				break;
			}
		}

		// 전체 레이아웃 클릭 시에도 Frank를 실행시키도록 설정
		Intent FrankIntent = new Intent(context, Frank.class);
		FrankIntent.putExtra("fromMemo", false);
		// Request code 1 and flags FLAG_IMMUTABLE alone. A later call with an equal intent and the same code matches
		// the existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, FrankIntent, PendingIntent.FLAG_IMMUTABLE);
		// Bound to the whole widget layout rather than to single slots.
		widgettask.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingIntent);

		return widgettask;
	}

	/**
	 * Reads widgetTheme from the settings cursor and maps each of the seven known names to its
	 * layout, recording the name in currentTheme. No rows, a null or empty name, or an unknown
	 * name all fall back to the default widgettask layout without touching currentTheme. Whatever
	 * remoteViews is passed in is replaced on every branch, so the return value is always a new
	 * RemoteViews.
	 */
	public RemoteViews chooseLayout(RemoteViews remoteViews, Context context) {
		SettingDatabase ref = SettingDatabase.getInstance(context);
		Cursor settings_cursor = ref.getSettings();

		// A cursor with no rows skips the column read and uses the default layout.
		if (settings_cursor.getCount() > 0) {
			String widgetTheme = settings_cursor
					.getString(settings_cursor.getColumnIndexOrThrow("widgetTheme"));

			if (widgetTheme == null || widgetTheme.equals("")) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgettask);
			} else {
				if (widgetTheme.equals("black_default")) {
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgettask);
					currentTheme = "black_default";
				} else if (widgetTheme.equals("black_transparent")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_black_transparent);
					currentTheme = "black_transparent";
				} else if (widgetTheme.equals("white")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_white);
					currentTheme = "white";
				} else if (widgetTheme.equals("white_transparent")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_white_transparent);
					currentTheme = "white_transparent";
				} else if (widgetTheme.equals("white_transparent2")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_white_transparent2);
					currentTheme = "white_transparent2";
				} else if (widgetTheme.equals("transparent")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_transparent);
					currentTheme = "transparent";
				} else if (widgetTheme.equals("transparent2")) {
					remoteViews = new RemoteViews(context.getPackageName(),
							R.layout.widgettask_transparent2);
					currentTheme = "transparent2";
				} else {
					// An unrecognised theme name still gets a usable layout, but currentTheme
					// keeps its earlier value, so styling can follow a different theme than the
					// layout.
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgettask);
				}
			}
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgettask);
		}

		settings_cursor.close();

		return remoteViews;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews widgettask = buildViews(context);

		ComponentName thisWidget = new ComponentName(context, WidgetTask_43.class);

		// Get the AppWidgetManager and update all instances of this widget.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, widgettask);
	}
}
