/*
 * Copies the app's data.db database into a timestamped .abf backup, either in shared Downloads
 * storage or in a Google Drive folder, and turns the time of the last backup into a relative
 * "before x" phrase. Local backup uses MediaStore on API 29 and above and plain files under the
 * app's external files directory below that. It then trims automatic backups and records history
 * and a preference timestamp on an IO coroutine. Drive backup finds or creates an AABackup folder
 * (plus AutoBackup inside it for type 1) and uploads the database. It then records history and a
 * preference and, when the context is a Backup, updates its UI on the main thread.
 */
package my.backup

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import my.db.SettingDatabase
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File as DriveFile
import com.google.api.services.drive.model.FileList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds only a Context, used for resources, the content resolver, the database path and
 * preferences; when that Context is a Backup, backupNow also reuses its Drive service and
 * refreshes its UI.
 */
class BackupUtil(private val context: Context) {
    /**
     * Picks the largest unit with a nonzero whole count, checking day, hour, minute, then second.
     * Example: 5,400,000 ms ago gives 0 days and 1 hour, so the hour plural is used with count 1.
     * Each count truncates the same difference.
     */
    @SuppressLint("StringFormatMatches")
    fun formatLastBackup(timeInMillis: Long): String {
        val resources = context.resources

        // -1 marks that no backup was recorded.
        if (timeInMillis == -1L) {
            return resources.getString(R.string.none)
        }

        // Holds elapsed milliseconds despite its name; a time in the future makes every count
        // negative and falls through to the seconds branch.
        var detTimeInMinute = (Calendar.getInstance().timeInMillis - timeInMillis)
        // Each divisor turns milliseconds into whole units, such as 86,400,000 ms per day.
        val lastBackupDay = detTimeInMinute / (1 * 1000 * 60 * 60 * 24)
        val lastBackupHour = detTimeInMinute / (1 * 1000 * 60 * 60)
        val lastBackupMinute = detTimeInMinute / (1 * 1000 * 60)
        val lastBackupSecond = detTimeInMinute / (1 * 1000)

        return if (lastBackupDay > 0) {
            // The count only selects the plural form; the Long count is then substituted by
            // String.format.
            val quantityString = resources.getQuantityString(
                R.plurals.before_x_day,
                lastBackupDay.toInt()
            )
            String.format(quantityString, lastBackupDay)
        } else if (lastBackupHour > 0) {
            val quantityString = resources.getQuantityString(
                R.plurals.before_x_hour,
                detTimeInMinute.toInt() / (1 * 1000 * 60 * 60)
            )
            String.format(quantityString, lastBackupHour)
        } else if (lastBackupMinute > 0) {
            val quantityString = resources.getQuantityString(
                R.plurals.before_x_minute,
                detTimeInMinute.toInt() / (1 * 1000 * 60)
            )
            String.format(quantityString, lastBackupMinute)
        } else {
            // Under one second the count is 0, so the zero plural form is chosen.
            val quantityString = resources.getQuantityString(
                R.plurals.before_x_second,
                detTimeInMinute.toInt() / (1 * 1000)
            )
            String.format(quantityString, lastBackupSecond)
        }
    }

    private fun createDriveService(): Drive? {
        // Returns a Drive service, or null when no account is signed in.
        val account = GoogleSignIn.getLastSignedInAccount(context)
        // The credential is bound to the account from GoogleSignIn and built with an HTTP
        // transport and Gson JSON; backupNow reaches this only when the context is not a Backup.
        return if (account != null) {
            // Use the authenticated account to sign in to the Drive service.
            val credential = GoogleAccountCredential.usingOAuth2(
                context, listOf("https://www.googleapis.com/auth/drive")
            )
            // Without a selected account the credential has no account to request a token for.
            credential.selectedAccount = account.account
            val googleDriveService = Drive.Builder(
                NetHttpTransport(), GsonFactory(), credential
            )
                .setApplicationName("AA Calendar")
                .build()
            googleDriveService
        } else {
            null
        }
    }

    /**
     * Produces AABackup_ plus two-digit year, month and day, an underscore, then hour, minute and
     * second, and .abf. The default locale is used. Within one directory these names sort by time
     * as text, which the auto-backup trimming relies on.
     */
    fun backupFileName(now: Calendar): String {
        val sdf = SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault())
        val filenameDate = sdf.format(now.time)

        return "AABackup_$filenameDate.abf"
    }

    /**
     * Returns null when external storage is not mounted, or when the pre-API-29 copy throws
     * IOException; otherwise it returns the generated name.
     */
    fun startBackupToLocal(autoBackup: Boolean = false): String? {
        // backup to local directory
        if ((Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)) {
            // One Calendar feeds both the file name and the history and preference timestamp, so
            // they agree.
            val now = Calendar.getInstance()
            val filename = backupFileName(now)

            // API 29 and above writes through MediaStore Downloads; older versions write file
            // paths directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentResolver = context.contentResolver
                val contentValues =
                    ContentValues().apply {

                        put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                        // IS_PENDING 1 hides the entry from other apps until it is cleared after
                        // the copy.
                        put(MediaStore.MediaColumns.IS_PENDING, 1)

                        // Automatic backups go into their own subfolder so that trimming counts
                        // only them.
                        if (!autoBackup)
                            put(
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_DOWNLOADS + "/AABackup"
                            )
                        else
                            put(
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_DOWNLOADS + "/AABackup/AutoBackup"
                            )

                    }

                // When insert returns null nothing is written, but the history and preference
                // below are still recorded.
                val contentUri = contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    contentValues
                )


                if (contentUri != null) {
                    // Opens the entry for writing; use closes both the descriptor and the input
                    // stream.
                    contentResolver.openFileDescriptor(contentUri, "w")?.use {
                        FileInputStream(context.getDatabasePath("data.db")).use { f ->
                        val o = FileOutputStream(it.fileDescriptor)

                        // Transfer bytes from in to out
                        val buf = ByteArray(f.available())
                        // Copies in buffer-sized chunks until read returns -1 at end of file.
                        while (f.read(buf) != -1) {
                            o.write(buf)
                        }

                        o.close()
                        }
                    }

                    // Clearing first leaves IS_PENDING 0 as the only column the update changes.
                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(contentUri, contentValues, null, null)
                }

                //only store 15 files for autobackup
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs on an IO coroutine after the insert. The path filter ends with a slash,
                    // the stored form of RELATIVE_PATH, and rows are ordered by name, so the
                    // oldest comes first.
                    if (autoBackup) {
                        val cursor = contentResolver.query(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            arrayOf(
                                MediaStore.MediaColumns.DISPLAY_NAME,
                                MediaStore.MediaColumns._ID
                            ),
                            MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                            arrayOf(Environment.DIRECTORY_DOWNLOADS + "/AABackup/AutoBackup/"),
                            MediaStore.MediaColumns.DISPLAY_NAME + " ASC"
                        )

                        cursor?.use {
                            Logger.log("cursor.count: ${cursor.count}")
                            // Above 15 rows, only the first row is deleted per call; for example,
                            // 16 rows leave 15.
                            if (cursor.count > 15) {
                                cursor.moveToFirst()
                                val idColumn: Int =
                                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                                // The id is read as an Int and widened to the Long that
                                // withAppendedId takes.
                                val id: Long = cursor.getInt(idColumn).toLong()
                                val deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                    id
                                )
                                contentResolver.delete(deleteUri, null, null)
                            }
                        }
                    }
                }
            } else {
                // On older versions the folder sits under the app-specific external files
                // directory, not public Downloads.
                val backupDirectoryName = if (autoBackup)
                    "/${Environment.DIRECTORY_DOWNLOADS}/AABackup/AutoBackup"
                else "/${Environment.DIRECTORY_DOWNLOADS}/AABackup"

                val relativeDowloadPath = context.getExternalFilesDir(null)!!.absolutePath
                val backupDirectory = File(relativeDowloadPath + backupDirectoryName)

                // If the directory can neither be found nor created, nothing is copied, yet the
                // name is still returned and history recorded.
                if (backupDirectory.exists() || backupDirectory.mkdirs()) {
                    val backup_path = File("$relativeDowloadPath$backupDirectoryName/$filename")
                    try {
                        val f = FileInputStream(context.getDatabasePath("data.db"))
                        val o = FileOutputStream(backup_path)
                        // The finally block closes both streams. On IOException the method returns
                        // null before scanning, trimming or recording history.
                        try {
                            // Transfer bytes from in to out
                            val buf = ByteArray(f.available())
                            while (f.read(buf) != -1) {
                                o.write(buf)
                            }

                        } catch (e: IOException) {
                            e.printStackTrace()
                            return null
                        } finally {
                            f.close()
                            o.close()
                        }

                        // make a manual backup visible to other apps
                        if (!autoBackup)
                            // Asks the media scanner to index the new file.
                            MediaScannerConnection.scanFile(
                                context,
                                arrayOf(backup_path.toString()),
                                null,
                                null
                            )

                        //only store 15 files for autobackup
                        if (autoBackup) {
                            val downloadDir = File(relativeDowloadPath + backupDirectoryName)
                            if (downloadDir.exists()) {
                                // Every regular file in the folder counts toward the limit.
                                val files = downloadDir.listFiles { file -> file.isBackupFile() }
                                if (files != null && files.size > 15) {
                                    // Sorting by path orders the files by name within the folder,
                                    // so the first files.size - 15 are the oldest; for example, 18
                                    // files delete indices 0 to 2.
                                    files.sort()
                                    for (i in 0 until (files.size - 15)) {
                                        files[i].delete()
                                    }
                                }
                            }
                        }

                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

            // Launched without waiting, so the method can return before the history row and
            // preference are written.
            CoroutineScope(Dispatchers.IO).launch {
                val db = SettingDatabase.getInstance(context)
                db?.insertBackupHistory(
                    filename,
                    context.resources.getString(R.string.device_storage),
                    now.timeInMillis
                )

                val preference =
                    context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                val editor = preference.edit()
                // Written for every local backup, manual or automatic, under this key.
                editor.putLong("lastAutoBackupDatetimeToLocal", now.timeInMillis)
                // commit writes synchronously, which is acceptable on this IO thread.
                editor.commit()

            }
            return filename
        } else
            return null
    }

    /**
     * backupType 1 uploads into AABackup/AutoBackup, and any other value uploads into AABackup.
     * The work runs on a new Default coroutine, so the call returns at once.
     */
    @Suppress("SameParameterValue")
    fun backupNow(backupType: Int) {
        CoroutineScope(Dispatchers.Default).launch {
            val resources = context.resources
            // A Backup context supplies its own service. When this is null nothing happens, and
            // the progress dialog is not dismissed.
            val driveService: Drive? =
                if (context is Backup) {
                    context.getDriveService()
                } else {
                    BackupUtil(context).createDriveService()
                }
            if (driveService != null) {
                var backupFilename: String? = null
                var nextPageToken: String? = null
                var result: FileList? = null
                // The body repeats while the folder listing returns a nextPageToken.
                do {
                    try {
                        result = driveService.files().list()
                            .setQ("mimeType = 'application/vnd.google-apps.folder' AND name='AABackup' AND trashed = false AND 'root' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(nextPageToken)
                            .execute()

                        val now = Calendar.getInstance()
                        val sdf = SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault())
                        val filenameDate = sdf.format(now.time)

                        backupFilename = "AABackup_$filenameDate.abf"

                        // Uses the first matching folder. Otherwise it creates one with no
                        // parents, which Drive places in the root.
                        var parentDirectoryId: String? = if (result.files.size > 0) {
                            result.files[0].id
                        } else {
                            val fileMetadata = DriveFile()
                            fileMetadata.name = "AABackup"
                            fileMetadata.mimeType = "application/vnd.google-apps.folder"
                            val file = driveService.files().create(fileMetadata)
                                .setFields("id")
                                .execute()
                            file.id
                        }

                        if (backupType == 1) { // autobackup
                            var nextPageToken1: String? = null
                            var result1: FileList? = null
                            do {
                                // The AutoBackup folder found or created under AABackup replaces
                                // parentDirectoryId, so the upload lands in the subfolder.
                                result1 = driveService.files()?.list()
                                    ?.setQ("mimeType = 'application/vnd.google-apps.folder' AND name='AutoBackup' AND trashed = false AND '$parentDirectoryId' in parents")
                                    ?.setSpaces("drive")
                                    ?.setFields("nextPageToken, files(id, name)")
                                    ?.setPageToken(nextPageToken1)
                                    ?.execute()

                                if (result1 != null) {
                                    parentDirectoryId = if (result1.files.size > 0) {
                                        result1.files[0].id
                                    } else {
                                        val fileMetadata = DriveFile()
                                        fileMetadata.name = "AutoBackup"
                                        fileMetadata.mimeType =
                                            "application/vnd.google-apps.folder"
                                        // The new AutoBackup folder is placed under the AABackup
                                        // folder id.
                                        val parents = listOf(parentDirectoryId)
                                        fileMetadata.parents = parents
                                        val file1 =
                                            driveService.files()?.create(fileMetadata)
                                                ?.setFields("id")
                                                ?.execute()
                                        file1?.id
                                    }
                                }
                                nextPageToken1 = if (result1 != null) result1.nextPageToken else null
                            } while (nextPageToken1 != null)

                        }
                        // The uploaded file gets the generated name and the chosen folder as its
                        // only parent.
                        val fileMetadata = DriveFile()
                        fileMetadata.name = backupFilename
                        val parents = listOf(parentDirectoryId)
                        fileMetadata.parents = parents

                        val filePath: java.io.File = context.getDatabasePath("data.db").absoluteFile
                        // The database is sent with a text/plain content type; execute performs
                        // the upload.
                        val mediaContent =
                            FileContent("text/plain", filePath)
                        driveService.files()?.create(fileMetadata, mediaContent)
                            ?.setFields("id")
                            ?.execute()
                    } catch (e: IOException) {
                        // An IOException is only logged to Crashlytics, and the loop moves on to
                        // the next page check.
                        FirebaseCrashlytics.getInstance()
                            .log("backup_now_IOException: $e")
                    }

                    // If the listing threw before result was set, result stays null and the loop
                    // ends.
                    nextPageToken = result?.nextPageToken
                } while (nextPageToken != null)

                // The name is set right after the first listing succeeds, so history is recorded
                // even if a later step in that pass threw.
                if (backupFilename != null) {
                    val account = GoogleSignIn.getLastSignedInAccount(context)

                    val accountName = account?.email
                    val now = Calendar.getInstance()
                    // Uses a different key from the local backup timestamp.
                    context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                        .putLong("lastAutoBackupDatetime", now.timeInMillis).commit()
                    val db = SettingDatabase.getInstance(context)
                    db?.insertBackupHistory(backupFilename, accountName, now.timeInMillis)

                    if (context is Backup) {
                        // UI calls are posted to the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            context.refreshLastBackupTime()

                            Toast.makeText(
                                context,
                                resources.getString(R.string.export_to_drive_complete_message),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // Dismisses the dialog whenever a service existed, whether or not the upload
                // succeeded.
                CoroutineScope(Dispatchers.Main).launch {
                    if (context is Backup) {
                        if (context.progressDialog?.isShowing == true) context.progressDialog?.dismiss()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Accepts any regular file, whatever its name.
         */
        private fun File.isBackupFile(): Boolean {
            return this.isFile
        }
    }
}
