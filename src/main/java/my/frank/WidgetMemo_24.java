/*
 * Home-screen widget provider that lists memo texts from CalendarDatabase in up to fifteen text
 * rows with dividers between them, styled by the widgetTheme setting in SettingDatabase. onUpdate
 * calls buildMemoViews, which starts from a RemoteViews on the plain widgetmemo layout, and
 * createThemedViews may replace it with a themed one. The memo cursor then fills rows top-down,
 * and a second pass blanks every slot past the memo count. The finished views open the Frank
 * activity with the fromMemo extra when tapped. onUpdate pushes them to every placed instance of
 * this provider, and both cursors are closed before the call ends.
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

public class WidgetMemo_24 extends AppWidgetProvider {
    /**
     * Updates by ComponentName rather than by appWidgetIds, so every placed instance of this
     * widget receives the same content on each update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
    	RemoteViews updateViews = buildMemoViews(context);
    	ComponentName thisWidget=new ComponentName(context,my.Frank.WidgetMemo_24.class);
		AppWidgetManager manager=AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, updateViews);
    	
    }
    /**
     * Builds the widget in three ordered steps on one RemoteViews: layout choice, filling from the
     * memo cursor, and blanking the slots above the memo count. Fill and blank touch disjoint
     * slots, because the fill reaches slot n at most and the blank pass starts at n+1.
     */
    @SuppressWarnings("deprecation")
	private RemoteViews buildMemoViews(Context context){
    	Resources res = context.getResources();
    	// Kept as the fallback layout: createThemedViews here has no final else, so a theme name
    	// outside its list, such as "sepia", returns this view as is.
    	RemoteViews memoWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
    	memoWidgetViews = createThemedViews(memoWidgetViews, context);
    	CalendarDatabase memoStore = CalendarDatabase.Companion.getInstance(context);
    	Cursor memoCursor = memoStore.fetchMemoByFolderState(0, null, false);
    	int allMemoCount = memoCursor.getCount();
    	if(allMemoCount > 0){
        	// The cap only limits the clearing loop; every cursor row is still visited by the fill
        	// loop. With 20 memos the count becomes 17, the clearing loop runs zero times, and
        	// rows 17 to 20 fall through the switch.
        	if(allMemoCount > 17) allMemoCount = 17;
        	int memoItemCount = 1;
        	// Reads before moving, so this relies on fetchMemoByFolderState returning the cursor
        	// already on its first row.
        	do{
        		String tempMemoText = memoCursor.getString(memoCursor.getColumnIndexOrThrow("text"));
        		// A null or empty memo text is replaced by the no_title_with_parentheses resource
        		// string, so a filled row never appears blank.
        		if(tempMemoText == null || tempMemoText.equals(""))
        			tempMemoText = res.getString(R.string.no_title_with_parentheses);
        		// Cursor row n writes text slot n, and from row 2 on it also shows divider n-1,
        		// which separates slot n-1 from slot n. Example: 5 memos fill slots 1 to 5 and
        		// show dividers 1 to 4.
        		switch(memoItemCount){
        		case 1:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents1, tempMemoText);
        			break;
        		case 2:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents2, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.VISIBLE);
        			break;
        		case 3:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents3, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.VISIBLE);
        			break;
        		case 4:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents4, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.VISIBLE);
        			break;
        		case 5:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents5, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.VISIBLE);
        			break;
        		case 6:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents6, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.VISIBLE);
        			break;
        		case 7:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents7, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
        			break;
        		case 8:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents8, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.VISIBLE);
        			break;
        		case 9:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents9, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.VISIBLE);
        			break;
        		case 10:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents10, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.VISIBLE);
        			break;
        		case 11:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents11, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.VISIBLE);
        			break;
        		case 12:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents12, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.VISIBLE);
        			break;
        		case 13:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents13, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider12, View.VISIBLE);
        			break;
        		case 14:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents14, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider13, View.VISIBLE);
        			break;
        		case 15:
        			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents15, tempMemoText);
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider14, View.VISIBLE);
        			break;
        		case 16:
        			// The sixteenth row sets no text and only shows divider 15; rows past the
        			// sixteenth match no case and are dropped.
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider15, View.VISIBLE);
        			break;
        		}
        		// Counts rows visited, not rows shown, so it keeps growing past 16 without effect.
        		++memoItemCount;
        	}while(memoCursor.moveToNext());
    	}
    	// Closed before the clearing pass, which only needs allMemoCount.
    	memoCursor.close();
    	// Clear the rows and dividers past the last shown memo
    	for(int j=17; j>allMemoCount; j--){
    		// j runs from 17 down to allMemoCount+1, and 17 itself matches no case. Example: 10
    		// memos give j = 17..11, so cases 11 to 16 blank slots 11 to 15 and hide dividers 10
    		// to 15. 15 memos give j = 17 and 16, which only hides divider 15. 0 memos blank every
    		// slot including slot 1, and 16 or more clear nothing.
    		switch(j){
    		case 1:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents1, "");
    			break;
    		case 2:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents2, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider1, View.GONE);
    			break;
    		case 3:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents3, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider2, View.GONE);
    			break;
    		case 4:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents4, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider3, View.GONE);
    			break;
    		case 5:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents5, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider4, View.GONE);
    			break;
    		case 6:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents6, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider5, View.GONE);
    			break;
    		case 7:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents7, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.GONE);
    			break;
    		case 8:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents8, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider7, View.GONE);
    			break;
    		case 9:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents9, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider8, View.GONE);
    			break;
    		case 10:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents10, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider9, View.GONE);
    			break;
    		case 11:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents11, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider10, View.GONE);
    			break;
    		case 12:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents12, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider11, View.GONE);
    			break;
    		case 13:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents13, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider12, View.GONE);
    			break;
    		case 14:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents14, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider13, View.GONE);
    			break;
    		case 15:
    			memoWidgetViews.setTextViewText(R.id.TextViewWidgetMemoContents15, "");
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider14, View.GONE);
    			break;
    		case 16:
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider15, View.GONE);
    			break;
    		}
    	}
    	// Tapping the root layout opens Frank with fromMemo set to true. FLAG_IMMUTABLE keeps the
    	// widget host from filling in or changing this intent, and request code 0 is used on every
    	// update.
    	Intent configIntent = new Intent(context,Frank.class);
    	configIntent.putExtra("fromMemo",true);
    	PendingIntent pendingConfigIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE);
    	memoWidgetViews.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo, pendingConfigIntent);
		return memoWidgetViews;
		
    }
    
    
    /**
     * Returns mainViews unchanged when the theme is non-empty but matches none of the seven listed
     * names. No settings rows, or a null or empty theme, gives widgetmemo, and black_default maps
     * to widgetmemo as well. Only the current row of the settings cursor is read.
     */
    private RemoteViews createThemedViews(RemoteViews mainViews, Context context){
    	SettingDatabase settingsStore=SettingDatabase.getInstance(context);
    	Cursor settingsCursor=settingsStore.getSettings();
    	int sCount=settingsCursor.getCount();
    	if(sCount>0){
    		// getColumnIndexOrThrow throws IllegalArgumentException if the settings cursor has no
    		// widgetTheme column, which ends the update before any views reach the host.
    		String theme=settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("widgetTheme"));
    		if(theme==null||theme.equals("")){
    			mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
    		}else{
    			if(theme.equals("black_default")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
    			}else if(theme.equals("black_transparent")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_black_transparent);
    			}else if(theme.equals("white")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white);
    			}else if(theme.equals("white_transparent")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white_transparent);
    			}else if(theme.equals("white_transparent2")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_white_transparent2);
    			}else if(theme.equals("transparent")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_transparent);
    			}else if(theme.equals("transparent2")){
    				mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo_transparent2);
    			}
    		}
    	}else{
    		mainViews=new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
    	}
    	// Closed on every path once a layout is picked; the RemoteViews returned keep just the
    	// package name and layout id, not the cursor.
    	settingsCursor.close();
		return mainViews;
    }
}
