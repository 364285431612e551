/*
 * Home-screen widget provider that lists memo texts from CalendarDatabase in up to six text rows
 * with dividers between them, styled by the widgetTheme setting in SettingDatabase. onUpdate calls
 * buildMemoViews, which starts from a RemoteViews on the plain widgetmemo layout and lets
 * createThemedViews swap it for a themed one. It then fills rows from the memo cursor and blanks
 * every slot past the memo count. The result opens the Frank activity with the fromMemo extra when
 * tapped, and onUpdate sends it to every placed instance of this provider.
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

public class WidgetMemo_22 extends AppWidgetProvider {
    /**
     * Updates by ComponentName rather than by appWidgetIds, so every placed instance of this
     * widget gets the same views.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
    	RemoteViews updateViews = buildMemoViews(context);
    	ComponentName thisWidget=new ComponentName(context,my.Frank.WidgetMemo_22.class);
		AppWidgetManager manager=AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, updateViews);
    	
    }
    /**
     * Builds the widget in order: themed layout, then rows from the memo cursor, then blanking of
     * unused slots, all on the one RemoteViews returned.
     */
    @SuppressWarnings("deprecation")
	private RemoteViews buildMemoViews(Context context){
    	Resources res = context.getResources();
    	// This default is what comes back for an unlisted theme name. createThemedViews here has
    	// no final else, so a setting such as "sepia" returns this widgetmemo view unchanged.
    	RemoteViews memoWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widgetmemo);
    	memoWidgetViews = createThemedViews(memoWidgetViews, context);
    	CalendarDatabase memoStore = CalendarDatabase.Companion.getInstance(context);
    	Cursor memoCursor = memoStore.fetchMemoByFolderState(0, null, false);
    	int allMemoCount = memoCursor.getCount();
    	if(allMemoCount > 0){
        	// The cap only bounds the clearing loop; the fill loop still visits every row. With 10
        	// memos the count becomes 17 and nothing is cleared.
        	if(allMemoCount > 17) allMemoCount = 17;
        	int memoItemCount = 1;
        	// The first read happens before any move, so this expects the cursor to come back
        	// already on its first row.
        	do{
        		String tempMemoText = memoCursor.getString(memoCursor.getColumnIndexOrThrow("text"));
        		// An empty or null memo text is replaced by the no_title_with_parentheses string,
        		// so a filled slot is never blank.
        		if(tempMemoText == null || tempMemoText.equals(""))
        			tempMemoText = res.getString(R.string.no_title_with_parentheses);
        		// Cursor row n goes into text slot n, and from row 2 on it also reveals divider
        		// n-1. Example: 2 memos fill slots 1 and 2 and show divider 1.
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
        			// The seventh row sets no text and only shows divider 6; rows past the seventh
        			// match no case and are dropped.
        			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.VISIBLE);
        			break;
        		}
        		++memoItemCount;
        	}while(memoCursor.moveToNext());
    	}
    	// Closed before the clearing pass, which needs only the count.
    	memoCursor.close();
    	// Clear the rows and dividers past the last shown memo
    	for(int j=17; j>allMemoCount; j--){
    		// j runs from 17 down to allMemoCount+1, and values 8 to 17 match no case. Example: 4
    		// memos give j = 17..5, so cases 5 to 7 blank slots 5 and 6 and hide dividers 4 to 6.
    		// 0 memos blank every slot, and 7 or more clear nothing.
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
    			memoWidgetViews.setViewVisibility(R.id.ImageViewWidgetMemoDivider6, View.GONE);
    			break;
    			
    		}
    	}
    	// Tapping the root layout opens Frank with fromMemo set to true. FLAG_IMMUTABLE keeps the
    	// host from altering the intent, and request code 0 is shared by every update.
    	Intent configIntent = new Intent(context,Frank.class);
    	configIntent.putExtra("fromMemo",true);
    	PendingIntent pendingConfigIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_IMMUTABLE);
    	memoWidgetViews.setOnClickPendingIntent(R.id.LinearLayoutWidgetMemo, pendingConfigIntent);
		return memoWidgetViews;

    }
    
    
    /**
     * Returns mainViews unchanged when the theme is non-empty but matches none of the seven listed
     * names. No settings rows, or a null or empty theme, gives widgetmemo. Only the current row of
     * the settings cursor is read.
     */
    private RemoteViews createThemedViews(RemoteViews mainViews, Context context){
    	SettingDatabase settingsStore=SettingDatabase.getInstance(context);
    	Cursor settingsCursor=settingsStore.getSettings();
    	int sCount=settingsCursor.getCount();
    	if(sCount>0){
    		// getColumnIndexOrThrow throws IllegalArgumentException if there is no widgetTheme
    		// column, ending the update with no views sent.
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
    	// Closed on every path; the RemoteViews built above keep only the package name and layout
    	// id.
    	settingsCursor.close();
		return mainViews;
    }
}
