/*
 * Drives a two-panel home-screen widget that shows either saved memos or agenda tasks. onUpdate
 * calls buildViews, which first has createViews pick a themed layout and record the theme name in
 * the theme field. It then fills the memo slots from the calendar database and the task slots from
 * an AgendaLoader, styling each task with that theme. A tap on the title sends a broadcast back to
 * this provider; onReceive rebuilds only the themed shell, flips the stored widgetStatusTask flag
 * and partially updates every instance. Taps on either panel open the Frank activity with a
 * fromMemo extra saying which panel was tapped.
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
 * An AppWidgetProvider whose theme field carries the theme name from createViews or onReceive to
 * the EntryStyler in buildViews; the field starts as black_default and keeps its prior value when
 * the stored theme is empty or unrecognised.
 */
public class Widget_43 extends AppWidgetProvider {
	
	//テーマの設定で必要になる変数
	String theme = "black_default";
	
	//ウィジェット本体を構築するメソッド
	private RemoteViews buildViews(Context context){
		// Builds the full widget in a fixed order: themed layout first, so the theme field is set
		// before any task is styled, then memo slots, then task slots, then the three tap
		// handlers.
		Resources	res = context.getResources();
		// createViews overwrites the views argument on every path and returns a new RemoteViews,
		// so passing null here is fine.
		RemoteViews	 views = createViews(null, context);
		
		//メモを取得する。
		Cursor memoCursor = CalendarDatabase.Companion.getInstance(context).fetchMemoByFolderState(0, null, false);
		// The cap bounds only the clearing loop below; the do-while still reads every row the
		// cursor has.
		int memoCount = memoCursor.getCount();
		if (memoCount > 0){
			// Slot number for the current row, counted from 1; row n goes to
			// TextViewWidgetMemoContents n and reveals divider n-1 above it.
			int increment = 1;
			if (memoCount > 17){
				memoCount = 17;
			}
			//カーソルの全行を順に処理する
			do {
				// The do-while reads the current row before advancing, so it relies on the cursor
				// from fetchMemoByFolderState already sitting on its first row; it is entered only
				// when memoCount is above zero.
				String text = memoCursor.getString(memoCursor.getColumnIndexOrThrow("text"));
				// A null or empty memo text shows the no-title string instead of a blank line.
				if (text == null || text.equals("")){
					text = res.getString(R.string.no_title_with_parentheses);
				}
				// Only slots 1 to 11 receive text; slot 12 only reveals divider 11, and rows past
				// 12 match no case and leave the views unchanged.
				switch (increment) {
					case 1:
						views.setTextViewText(R.id.TextViewWidgetMemoContents1, text);
						break;
					case 2:
						views.setTextViewText(R.id.TextViewWidgetMemoContents2, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.VISIBLE);
						break;
					case 3:
						views.setTextViewText(R.id.TextViewWidgetMemoContents3, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.VISIBLE);
						break;
					case 4:
						views.setTextViewText(R.id.TextViewWidgetMemoContents4, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.VISIBLE);
						break;
					case 5:
						views.setTextViewText(R.id.TextViewWidgetMemoContents5, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.VISIBLE);
						break;
					case 6:
						views.setTextViewText(R.id.TextViewWidgetMemoContents6, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.VISIBLE);
						break;
					case 7:
						views.setTextViewText(R.id.TextViewWidgetMemoContents7, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
						break;
					case 8:
						views.setTextViewText(R.id.TextViewWidgetMemoContents8, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.VISIBLE);
						break;
					case 9:
						views.setTextViewText(R.id.TextViewWidgetMemoContents9, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.VISIBLE);
						break;
					case 10:
						views.setTextViewText(R.id.TextViewWidgetMemoContents10, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.VISIBLE);
						break;
					case 11:
						views.setTextViewText(R.id.TextViewWidgetMemoContents11, text);
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.VISIBLE);
						break;
					case 12:
						views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.VISIBLE);
						break;
				}
				increment++;
			} while (memoCursor.moveToNext());
		}
		// Closed before the clearing loop, which needs only memoCount.
		memoCursor.close();
		//足りない部分は空白にした状態で表示する
		for(int position = 17; position > memoCount; position--){
			// Clears every slot above the number of memos read, counting down from 17; positions
			// 13 to 17 match no case. Example: with 3 memos, positions 17 down to 4 run, so text
			// slots 4 to 11 are emptied and dividers 3 to 11 hidden, while slots 1 to 3 keep their
			// text and dividers 1 and 2 stay visible. With 20 memos, memoCount is 17 and nothing
			// is cleared.
			switch (position) {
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
					views.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.GONE);
					break;
			}
		}

		//タスクデータの読み込み
		SharedPreferences settings 	  = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
		// Selects both which task source AgendaLoader loads and which of its result fields is read
		// below; 0 when the key was never stored.
		int 			  currentType = settings.getInt("currentCalendar", 0);

		//Agendaの表示に必要な変数
		int entryCount = 0;

        AgendaLoader entries = new AgendaLoader(context);
        //指定した種類のタスクを読み込む
        entries.load(currentType);

        // One styler is reused for every task; after each style call its title and body fields
        // hold the themed strings for that entry only, so they must be copied out before the next
        // call.
        EntryStyler styler = new EntryStyler(Objects.requireNonNull(entries));

		// Type 0 reads the entries array with its own entryCount, and type 1 reads rows; any other
		// value leaves entryCount at 0, so the clearing loop below empties all task slots.
		if (currentType == 0){
		    AgendaEntry[] list = entries.entries;
		    entryCount = entries.entryCount;
			for (int i = 0; i < entryCount; i++){
				styler.style(this.theme, list[i].title, list[i].body);
				// The styled strings overwrite the loaded entry in place, so these AgendaEntry
				// objects no longer hold the raw title and body afterwards.
				list[i].title = styler.title;
				list[i].body = styler.body;

				// Title and body are concatenated and parsed as HTML, so markup in the styler's
				// output is rendered; task n reveals divider n-1, slots 1 to 7 get text and time,
				// and entry 8 only reveals divider 7.
				switch (i + 1){
					case 1:
						views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime1, list[i].time);
						break;
					case 2:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime2, list[i].time);
						break;
					case 3:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime3, list[i].time);
						break;
					case 4:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime4, list[i].time);
						break;
					case 5:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime5, list[i].time);
						break;
					case 6:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime6, list[i].time);
						break;
					case 7:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(list[i].title + list[i].body));
						views.setTextViewText(R.id.TextViewWidgetTaskTime7, list[i].time);
						break;
					case 8:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
						break;
				}
			}

		}else if(currentType == 1){
			// Each row is a String array read as title at index 0, body at 1 and time at 2; the
			// styled strings are written back into that same array.
			ArrayList<String[]> list		   = entries.rows;
			entryCount = list.size();
			for (int i = 0; i < entryCount; i++){
				styler.style(this.theme, list.get(i)[0], list.get(i)[1]);
				list.get(i)[0] = styler.title;
				list.get(i)[1] = styler.body;

				switch (i + 1){
					case 1:
						views.setTextViewText(R.id.TextViewWidgetTaskContents1, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime1, list.get(i)[2]);
						break;
					case 2:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider1, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents2, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime2, list.get(i)[2]);
						break;
					case 3:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider2, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents3, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime3, list.get(i)[2]);
						break;
					case 4:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider3, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents4, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime4, list.get(i)[2]);
						break;
					case 5:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider4, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents5, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime5, list.get(i)[2]);
						break;
					case 6:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider5, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents6, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime6, list.get(i)[2]);
						break;
					case 7:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider6, View.VISIBLE);
						views.setTextViewText(R.id.TextViewWidgetTaskContents7, Html.fromHtml(list.get(i)[0] + list.get(i)[1]));
						views.setTextViewText(R.id.TextViewWidgetTaskTime7, list.get(i)[2]);
						break;
					case 8:
						views.setViewVisibility(R.id.ImageViewWidgetTaskDivider7, View.VISIBLE);
						break;
				}
			}
		}
		
		// Clears task slots above entryCount, counting down from 12; only positions 1 to 8 have
		// cases. Example: with 2 entries, j runs from 12 down to 3, emptying text and time of
		// slots 3 to 7 and hiding dividers 2 to 7.
		for(int j = 12; j > entryCount; j--){
			switch (j) {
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
					break;
			}
		}
		
		//タイトルをタップしたときのイベント
		views.setOnClickPendingIntent(R.id.RelativeLayoutWidgetTitle, PendingIntent.getBroadcast(context, 0, new Intent("my.Frank.widget.CHANGE_TITLE_FOR_43").setClass(context, Widget_43.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		
		//Taskがタップされたら、Taskを開く
		Intent intent = new Intent(context, Frank.class);
		// fromMemo false tells the Frank activity that the task panel was tapped.
		intent.putExtra("fromMemo", false);
		// Request code 1 keeps this PendingIntent apart from the memo one: both target the same
		// component and differ only in extras, which PendingIntent matching ignores, so a shared
		// request code would make both taps deliver the same extra.
		PendingIntent pendingIntentTask = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE );
		views.setOnClickPendingIntent(R.id.LinearLayoutWidgetTask, pendingIntentTask);
		
		//Memoがタップされたら、Memoを開く
		Intent intent2 = new Intent(context, Frank.class);
		intent2.putExtra("fromMemo", true);
		// Request code 0 does not clash with the title broadcast's 0, because an activity
		// PendingIntent and a broadcast PendingIntent are never matched with each other.
		PendingIntent pendingIntentMemo = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE );
		views.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo, pendingIntentMemo);
		
		return views;
	}//end buildViews(Context context)

	/**
	 * Picks the layout for the stored widgetTheme and records its name in theme. No settings row,
	 * a null or empty value, or an unknown name all give the default widget43 layout without
	 * touching theme.
	 */
	private RemoteViews createViews(RemoteViews views, Context context){
		Cursor cursor = SettingDatabase.getInstance(context).getSettings();
		if (cursor.getCount() > 0){
			// The value is read without moving the cursor, so this relies on getSettings returning
			// a cursor already on its row.
			String widgetTheme = cursor.getString(cursor.getColumnIndexOrThrow("widgetTheme"));
			if (widgetTheme == null || widgetTheme.equals("")){
				views = new RemoteViews(context.getPackageName(), R.layout.widget43);
			}else{
				if (widgetTheme.equals("black_default")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43);
					theme = "black_default";
				}else if (widgetTheme.equals("black_transparent")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_black_transparent);
					theme = "black_transparent";
				}else if (widgetTheme.equals("white")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_white);
					theme = "white";
				}else if (widgetTheme.equals("white_transparent")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent);
					theme = "white_transparent";
				}else if (widgetTheme.equals("white_transparent2")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent2);
					theme = "white_transparent2";
				}else if (widgetTheme.equals("transparent")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent);
					theme = "transparent";
				}else if (widgetTheme.equals("transparent2")){
					views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent2);
					theme = "transparent2";
				}else{
					views = new RemoteViews(context.getPackageName(), R.layout.widget43);
				}
			}
		}else{
			views = new RemoteViews(context.getPackageName(), R.layout.widget43);
		}
		
		cursor.close();
		return views;
	}//end createViews(RemoteViews views, Context context)
	
	//タイトルがタップされたら、タスク表示とメモ表示を切り替える。
	@Override
	public void onReceive(Context context, Intent intent) {
		// The super call lets the base class dispatch standard widget broadcasts, such as updates
		// to onUpdate; everything below handles only the custom title action.
		super.onReceive(context, intent);

		// This action comes from the title-tap PendingIntent built in buildViews, which is
		// addressed explicitly to this class.
		if(intent.getAction().equals("my.Frank.widget.CHANGE_TITLE_FOR_43")){
			// cursor supplies the current panel flag, while cursor2 repeats the theme selection of
			// createViews, so both lists of themes have to change together when a theme is added.
			Cursor cursor = SettingDatabase.getInstance(context).getSettings();
			if(cursor.getCount() > 0){
				// Assigned on every path below before it is used.
				RemoteViews views = null;
				Cursor cursor2 = SettingDatabase.getInstance(context).getSettings();
				if (cursor2.getCount() > 0){
					String widgetTheme = cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme"));
					if (widgetTheme == null || widgetTheme.equals("")){
						views = new RemoteViews(context.getPackageName(), R.layout.widget43);
					}else{
						if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("black_default")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43);
							theme = "black_default";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("black_transparent")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_black_transparent);
							theme = "black_transparent";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("white")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_white);
							theme = "white";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent);
							theme = "white_transparent";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("white_transparent2")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_white_transparent2);
							theme = "white_transparent2";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("transparent")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent);
							theme = "transparent";
						}else if (cursor2.getString(cursor2.getColumnIndexOrThrow("widgetTheme")).equals("transparent2")){
							views = new RemoteViews(context.getPackageName(), R.layout.widget43_transparent2);
							theme = "transparent2";
						}else{
							views = new RemoteViews(context.getPackageName(), R.layout.widget43);
						}
					}
				}else{
					views = new RemoteViews(context.getPackageName(), R.layout.widget43);
				}
				cursor2.close();
				// A flag of 1 means the task panel is showing: the widget switches to memos and
				// stores false. Any other value switches to tasks and stores true. The flag is
				// read before it is written, so the toggle works from the old value.
				if (cursor.getInt(cursor.getColumnIndexOrThrow("widgetStatusTask")) == 1){
					views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
					views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
					views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
					views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);
					// Stores the new state so the next title tap and the next onUpdate both know
					// which panel is now shown.
					SettingDatabase.getInstance(context).setWidgetStatusTask(false);
				}else{
					views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Task");
					views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.VISIBLE);
					views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.GONE);
					views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.summary_with_shadow);
					SettingDatabase.getInstance(context).setWidgetStatusTask(true);
				}
				
				// Targets every instance of this provider, not just the one whose title was
				// tapped.
				ComponentName name = new ComponentName(context, Widget_43.class);
				// Only the title, panel visibility and icon set here are applied to the existing
				// widget.
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(name), views);
			}//end if 
			cursor.close();
		}//end if OnClick Title.
		
	}//end onReceive(Context context, Intent intent)

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// buildViews fills both panels every time; only their visibility depends on the stored
		// flag.
		RemoteViews views = buildViews(context);
		Cursor cursor = SettingDatabase.getInstance(context).getSettings();
		// With no settings row, or with a flag of 1, panel visibility stays as the layout defines
		// it; any other flag shows the memo panel to match the last title tap.
		if (cursor.getCount() > 0 && cursor.getInt(cursor.getColumnIndexOrThrow("widgetStatusTask")) != 1){
			views.setTextViewText(R.id.TextViewWidgetTitleCategory, "Memo");
			views.setViewVisibility(R.id.LinearLayoutWidgetTask, View.GONE);
			views.setViewVisibility(R.id.LinearLayoutWidgetMemo, View.VISIBLE);
			views.setImageViewResource(R.id.ImageViewWidgetTaskMemo, R.drawable.stickies_with_shadow);
		}
		cursor.close();
		ComponentName cName = new ComponentName(context, Widget_43.class);
		// Updating by ComponentName gives every instance of this provider the same full views,
		// whatever appWidgetIds holds.
		AppWidgetManager.getInstance(context).updateAppWidget(cName, views);
	}//end onUpdate
	

}
