/*
 * Lets the user choose which memo folder a memo widget shows, through a single-choice dialog. The
 * list is built from the calendar database's memo folders, with a general entry first and an
 * overall entry last, and each entry is paired with a folder state code. The folder saved for the
 * widget in the settings database chooses the preselected row. Picking a row saves its title and
 * state for the widget, broadcasts an update to the widget provider and closes the dialog, whose
 * dismissal finishes the activity.
 */
package my.appWidget.dailyAndMemo

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.calendar3.DateTextFormatter
import my.Frank.R
import my.appWidget.WidgetProviderDailyAndMemo
import my.db.CalendarDatabase
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity

class ActivityForSelectFolderMemo : BaseCalendarActivity() {
    val presenter by lazy { DateTextFormatter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter.applyDialogTheme()
        super.onCreate(savedInstanceState)

        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val database = CalendarDatabase.getInstance(this)

        val cursor = database?.getAllMemoFolders()
        if (cursor != null) {
            var which = 0
            // Two slots beyond the folder count hold the fixed entries: with 3 folders the arrays
            // have 5 slots, index 0 general, 1 to 3 the folders and 4 overall; with no folders
            // only general and overall remain.
            val memoFolderTitles = arrayOfNulls<String>(cursor.count + 2)
            val memoFolderStates = IntArray(cursor.count + 2)

            // Folder states: 1 for the general folder, 2 for a specific folder, 0 for everything
            memoFolderTitles[0] = resources.getString(R.string.general)
            memoFolderStates[0] = 1
            if (cursor.count > 0) {
                var i = 1
                do {
                    memoFolderTitles[i] = cursor.getString(cursor.getColumnIndexOrThrow("title"))
                    // Untitled folders get a placeholder label; because the saved title is taken
                    // from this array, later matching compares against that label too.
                    if (memoFolderTitles[i] == "") {
                        memoFolderTitles[i] = resources.getString(R.string.no_title_with_parentheses)
                    }
                    memoFolderStates[i] = 2
                    i++
                } while (cursor.moveToNext())
            }
            cursor.close()

            memoFolderTitles[memoFolderTitles.size - 1] = resources.getString(R.string.overall)
            memoFolderStates[memoFolderStates.size - 1] = 0

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val databaseCursor = SettingDatabase.getInstance(this@ActivityForSelectFolderMemo)?.getMemo(appWidgetId)
                if (databaseCursor != null) {
                    if (databaseCursor.count > 0) {
                        val folderState = databaseCursor.getInt(databaseCursor.getColumnIndexOrThrow("folderState"))
                        val folderTitle = databaseCursor.getString(databaseCursor.getColumnIndexOrThrow("folderTitle"))
                        // States 1 and 0 each occur once, so they match by state alone, while a
                        // folder (state 2) must also match by title. The loop never breaks, so
                        // with duplicate titles the last match wins, and with no match row 0 stays
                        // selected.
                        for (i in memoFolderStates.indices) {
                            if (folderState == memoFolderStates[i]) {
                                if (folderState == 1 ||
                                    folderState == 0 ||
                                    (folderTitle != null && memoFolderTitles[i] != null && folderTitle == memoFolderTitles[i])) {
                                    which = i
                                }
                            }
                        }
                    }
                    databaseCursor.close()
                }
            }

            AlertDialog.Builder(this).setTitle(resources.getString(R.string.folder))
                .setSingleChoiceItems(memoFolderTitles, which) {dialogInterface, _which ->
                    val database = SettingDatabase.getInstance(this@ActivityForSelectFolderMemo)
                    database?.updateMemoFolder(appWidgetId, memoFolderTitles[_which], memoFolderStates[_which])

                    // An explicit broadcast to the widget provider carries just this widget's id,
                    // so only that widget redraws with the new folder.
                    val intent = Intent(this, WidgetProviderDailyAndMemo::class.java)
                    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    sendBroadcast(intent)

                    dialogInterface.dismiss()
                }
                .setNegativeButton(resources.getString(R.string.cancel), null).show().setOnDismissListener { finish() }
            setResult(RESULT_CANCELED)
        }
    }
}
