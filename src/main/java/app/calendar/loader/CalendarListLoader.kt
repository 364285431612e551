/*
 * Builds the folder choices for a list: a general entry first, then one entry per memo folder row
 * from the calendar database, then an overall entry last.
 */
package app.calendar.loader

import android.content.Context
import calendar.model.FolderMemoItems
import my.Frank.R
import my.db.CalendarDatabase

fun Context.loadCalendarList(): List<FolderMemoItems>{
    val ret = mutableListOf<FolderMemoItems>()
    val generalTitle = resources.getString(R.string.general)
    ret.add( FolderMemoItems(-1, 1, generalTitle, false, -1 ) )

    val db = CalendarDatabase.getInstance(this)
    if (db != null) {
        val folders = db.getAllMemoFolders()
        if (folders != null) {
            // The loop reads a row before calling moveToNext, so the cursor must already sit on
            // its first row; zero rows skip the loop.
            if (folders.count > 0) {
                do {
                    ret.add( FolderMemoItems(  folders.getInt(folders.getColumnIndexOrThrow("id")), 2,
                        folders.getString(folders.getColumnIndexOrThrow("title")),false, folders.getInt(folders.getColumnIndexOrThrow("sequence"))  ))
                } while (folders.moveToNext())
            }
            folders.close()
        }
    }
    val overallTitle = resources.getString(R.string.overall)
    // Added after every folder, with id 0 and the largest possible sequence.
    ret.add( FolderMemoItems(0, 0, overallTitle, false, Int.MAX_VALUE ) )

    return ret
}
