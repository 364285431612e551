/*
 * Shows a single-choice dialog of memo folders for a widget and stores the folder the user picks.
 * The list holds a general entry, then each folder from AnniversaryDatabase in cursor order, then
 * an all entry. The widget's saved folder id decides which row starts checked. Choosing a row
 * saves its id, broadcasts ACTION_APPWIDGET_UPDATE to WidgetProviderDailyAndMemo and closes the
 * dialog. Any dismissal finishes the activity.
 */
package my.appWidget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import my.Frank.BaseActivity2;
import my.Frank.R;
import my.Frank.util.CalendarHelper;
import my.database.AnniversaryDatabase;
import my.database.WidgetDatabase;

public class ActivityForSelectFolderMemo extends BaseActivity2 {
    
    CalendarHelper themeHelper;
    
    Resources resources;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeHelper = new CalendarHelper(this);
        themeHelper.applyTheme();
        
        super.onCreate(savedInstanceState);
        
        launchIntent = getIntent();
        final int appWidgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        
        Cursor cursor = AnniversaryDatabase.getInstance(this).getMemoFolders();
        
        // Two slots are added beyond the folders. For example, 3 folders give length 5: general at
        // 0, folders at 1 to 3, all at 4. The two arrays stay index-aligned.
        final String[] folders = new String[cursor.getCount() + 2];
        final long[] folderIds = new long[cursor.getCount() + 2];
        
        if (resources == null)
            resources = getResources();
        
        folders[0] = resources.getString(R.string.general);
        // The general entry stores id -1; the all entry stores 0.
        folderIds[0] = -1;
        
        int index = 1;
        if (cursor.getCount() > 0) {
            do {
                folders[index] = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                
                // An empty title shows placeholder text, but the row keeps the folder's own id.
                if (folders[index].equals(""))
                    folders[index] = resources.getString(R.string.no_title_with_parentheses);
                
                folderIds[index] = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                
                ++index;
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        folders[folders.length - 1] = resources.getString(R.string.memo_all);
        folderIds[folderIds.length - 1] = 0;
        
        // 몇번째가 선택되어 있는지.
        int selectedIndex = 0;
        // For an invalid widget id the lookup is skipped, and general stays checked.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Cursor cursor2 = WidgetDatabase.getInstance(this).getMemoFolder(appWidgetId);
            
            if (cursor2.getCount() > 0) {
                long folderId = cursor2.getLong(cursor2.getColumnIndexOrThrow("folderId"));
                
                // If the stored id matches no entry, index 0 stays checked; if several match, the
                // last one wins.
                for (int i = 0; i < folderIds.length; ++i) {
                    if (folderId == folderIds[i])
                        selectedIndex = i;
                }
            }
            
            cursor2.close();
        }
        
        new AlertDialog.Builder(this).a(resources.getString(R.string.folder)).setSingleChoiceItems(folders, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both arrays, so the saved id is the one paired with the tapped
                // label.
                WidgetDatabase.getInstance(ActivityForSelectFolderMemo.this).setMemoFolder(appWidgetId, folderIds[which]);
                
                Intent intent = new Intent(ActivityForSelectFolderMemo.this, WidgetProviderDailyAndMemo.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                sendBroadcast(intent);
                
                dialog.dismiss();
            }
        }).b(resources.getString(R.string.cancel), null).c().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        
        // No path in this activity sets RESULT_OK.
        setResult(RESULT_CANCELED);
    }
}
