/*
 * Runs a Drive download on the IO dispatcher, then switches to the main thread to finish. On
 * success it upgrades the database, sets BaseCalendarActivity.dataChanged and
 * EventLinePrefs.isDirty, refreshes the widgets and shows a toast. Backup supplies the Drive
 * service, the database path and the progress dialog.
 */
package task

import android.app.AlertDialog
import android.widget.Toast
import app.calendar3.EventLinePrefs
import app.calendar3.updateAllWidgets
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.Frank.R
import my.backup.Backup
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads the Drive backup file over data.db, then closes Backup's progress dialog and the
 * import confirm dialog it was given.
 */
class ImportTask(private val backup: Backup, private val dialog: AlertDialog) {
    fun execute(fileId: String?) {
        // Drive calls block, so the download runs on a background dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            // Stays false when there is no Drive service, no file id, or the download throws
            // IOException, so the post-import steps are skipped and only the dialogs close.
            var imported = false
            val driveService = backup.getDriveService()
            if (driveService != null && fileId != null) {
                try {
                    FileOutputStream(backup.getDatabasePath("data.db").absoluteFile).use { outputStream ->
                        driveService.files().get(fileId).executeMediaAndDownloadTo(outputStream)
                    }
                    imported = true
                } catch (e: IOException) {
                    Logger.log("import_from_drive_IOException: $e")
                }
            }
            // Toast and dialog calls need the main thread, so the finishing steps hop back from IO
            // here.
            withContext(Dispatchers.Main) {
                if (imported) {
                    CalendarDatabase.upgrade(backup)
                    BaseCalendarActivity.dataChanged = true
                    EventLinePrefs.isDirty = true
                    updateAllWidgets(backup)
                    Toast.makeText(backup, backup.resources.getString(R.string.import_has_completed), Toast.LENGTH_SHORT).show()
                }
                backup.progressDialog?.dismiss()
                dialog.dismiss()
            }
        }
    }
}
