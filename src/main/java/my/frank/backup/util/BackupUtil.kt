/*
 * Backs up the app database either to Google Drive or to the public Downloads area, and turns a
 * backup time into an "ago" text. backupToDrive finds or creates the Drive folder, uploads a
 * timestamped .abf copy, writes a history row to SettingDatabase and, when the context is a Backup
 * screen, tells it on the main thread. exportToLocal copies the same database through MediaStore
 * on Android 10 and later, or into the app's external files directory on older versions, pruning
 * auto backups beyond 15. Drive and file calls here are synchronous.
 */
package my.frank.backup.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.FileList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.stripExternalStorageRoot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger
import my.Frank.R
import my.db.SettingDatabase
import my.frank.backup.view.Backup
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every method works through the context given at construction, which supplies resources, the
 * content resolver, preferences and the signed-in Google account.
 */
class BackupUtil(private val context: Context) {
    companion object


    /**
     * Uploads the database to the "AABackup" folder on Google Drive, or to its "AutoBackup" sub folder when [retentionLimit] is 1
     */
    fun backupToDrive(retentionLimit: Int) {
        // Kept here because the completion toast is shown later from a coroutine.
        val c = context.resources

        // A Backup screen supplies its own Drive client; any other context gets one built from the
        // last signed-in account, which is null when nobody is signed in, and then nothing
        // happens.
        val drive = if (context is Backup) context.getDriveService() else BackupUtil(context).createDriveService()
        Logger.tag("sdgsdfasdf").debug("drive is null: " + (drive == null))
        if (drive != null) {
            // The loop repeats while the AABackup folder listing returns a nextPageToken, and each
            // pass runs every step below, upload included.
            var pageToken01: String? = null
            var backupFileName: String? = null
            var folderId0: FileList? = null
            do {
                try {
                    // Matches only untrashed folders named AABackup directly under My Drive's
                    // root.
                    folderId0 = drive.files().list().setQ(
                        "mimeType = 'application/vnd.google-apps.folder'" +
                            " AND name='AABackup' AND trashed = false AND 'root' in parents"
                    ).setSpaces("drive").setFields("nextPageToken, files(id, name)").setPageToken(pageToken01).execute()

                    // 1. set backup name
                    val c500 = Calendar.getInstance()
                    // Format Calendar instance into string
                    val myFormat = "yyMMdd_HHmmss"
                    val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
                    backupFileName = "AABackup_" + sdf.format(c500.time) + ".abf"

                    // 2. find folder, if "AABackup" not exist then ****create*** new folder "AABackup"
                    val folderId00 = if (folderId0.files.size > 0) {
                        // When several folders match, the first one returned is used.
                        folderId0.files[0].id
                    } else {
                        // create new folder
                        val fileMetadata0 = com.google.api.services.drive.model.File()
                        fileMetadata0.name = "AABackup"
                        fileMetadata0.mimeType = "application/vnd.google-apps.folder"

                        // No parent is set, so Drive places the new folder in My Drive's root,
                        // where the query above looks for it next time.
                        drive.files().create(fileMetadata0).setFields("id").execute().id
                    }

                    // 3. for auto backup, find sub folder "AutoBackup", if not exist then create it
                    var folderId01: String? = folderId00
                    // retentionLimit is only compared with 1 here; nothing in this method deletes
                    // old Drive backups.
                    if (retentionLimit == 1) {
                        var pageToken1: String? = null
                        do {
                            // Looks for AutoBackup inside the AABackup folder found or created
                            // above.
                            val result = drive.files()?.list()?.setQ(
                                "mimeType = 'application/vnd.google-apps.folder'" +
                                    " AND name='AutoBackup' AND trashed = false AND '$folderId01' in parents"
                            )?.setSpaces("drive")?.setFields("nextPageToken, files(id, name)")?.setPageToken(pageToken1)?.execute()

                            if (result != null) {
                                // folderId01 is replaced by the sub folder id, so the upload below
                                // goes into AutoBackup instead of AABackup.
                                folderId01 = if (result.files.size > 0) {
                                    result.files[0].id
                                } else {
                                    // create new folder
                                    val fileMetadata01 = com.google.api.services.drive.model.File()
                                    fileMetadata01.name = "AutoBackup"
                                    fileMetadata01.mimeType = "application/vnd.google-apps.folder"
                                    fileMetadata01.parents = listOf(folderId01)
                                    val folder = drive.files()?.create(fileMetadata01)?.setFields("id")?.execute()
                                    // If the create call yields nothing, folderId01 becomes null
                                    // and that null ends up in the upload's parent list.
                                    folder?.id
                                }
                            }

                            pageToken1 = if (result != null) result.nextPageToken else null
                        } while (pageToken1 != null)
                    }

                    // 4. create file
                    val fileName: com.google.api.services.drive.model.File = com.google.api.services.drive.model.File()
                    fileName.name = backupFileName
                    fileName.parents = listOf(folderId01)


                    // 5. copy db
                    val absoluteDBPath = context.getDatabasePath("data.db").absoluteFile
                    // The live database file is uploaded as it is, labelled text/plain; no
                    // separate copy is made.
                    val fileContent = FileContent("text/plain", absoluteDBPath)

                    // 6. insert file to parent folder
                    drive.files()?.create(fileName, fileContent)?.setFields("id")?.execute()
                } catch (e: IOException) {
                    // Upload failures are only logged to Crashlytics and are not reported to the
                    // caller.
                    FirebaseCrashlytics.getInstance().log("backup_now_IOException: $e")
                } finally {
                    // Runs even after an exception, so the loop ends once the last successful
                    // listing had no further page.
                    pageToken01 = folderId0?.nextPageToken
                }
            } while (pageToken01 != null)

            // 7. insert to history
            if (backupFileName != null) {
                // History is written whenever backupFileName was set, which happens right after
                // the first folder listing succeeds and before any upload.
                val signedAccount: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)
                val accountEmail = signedAccount?.email
                val now = Calendar.getInstance()
                // accountEmail is null if no account is signed in, and is stored as is.
                SettingDatabase.getInstance(context)?.insertBackupHistory(backupFileName, accountEmail, now.timeInMillis)
                if (context is Backup) {
                    // Switched to the main dispatcher because the screen callback and the Toast
                    // touch the UI.
                    CoroutineScope(Dispatchers.Main).launch {
                        context.onBackupToDriveCompleted()
                        Toast.makeText(context, c.getString(R.string.export_to_drive_complete_message), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Builds a Drive client with the full DRIVE scope for the last signed-in Google account;
     * returns null when there is none.
     */
    private fun createDriveService(): com.google.api.services.drive.Drive? {
        // Use the authenticated account to sign in to the Drive service.
        val googleAccount = GoogleSignIn.getLastSignedInAccount(context)
        if (googleAccount != null) {
            val credential = GoogleAccountCredential.usingOAuth2(
                context, listOf(DriveScopes.DRIVE)
            )
            credential.selectedAccount = googleAccount.account
            val googleDriveService = com.google.api.services.drive.Drive.Builder(
                NetHttpTransport(),
                GsonFactory(),
                credential
            ).setApplicationName("AA Calendar")
                .build()

            return googleDriveService
        }
        return null
    }


    /** Copies the app database to Downloads/AABackup (Downloads/AABackup/AutoBackup for auto backup)
     * and returns the new file path, or null if external storage is not mounted or the copy on Android 9 and below fails
     */
    fun exportToLocal(autoBackup: Boolean = false): String? {
        // On Android 10 and later this keeps the Downloads based path built below, even when the
        // MediaStore insert or the copy writes nothing.
        var newFilePath: String? = null


        // Null is returned when storage is not mounted or the copy on Android 9 and below fails.
        // Otherwise the path is returned even if insert yields no uri.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // 1. set backup name
            val c = Calendar.getInstance()
            // Format Calendar instance into string
            val backupFileName = formatBackupFileName(c)
            // Example: with autoBackup true the result looks like "<stripped
            // Downloads>/AABackup/AutoBackup/AABackup_<yyMMdd_HHmmss>.abf".
            val downloadsDirectoryExternalPath = stripExternalStorageRoot(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString())
            newFilePath = downloadsDirectoryExternalPath + "/AABackup/" + (if (autoBackup) "AutoBackup/" else "") + backupFileName

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // use MediaStore
                // The entry stays hidden while IS_PENDING is 1 and is published at the update
                // below, after the bytes are written.
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, backupFileName)
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1) //  isPending activate the file saving buffer, only when the file is ready for use, should call context.contentResolver.update
                if (!autoBackup) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/AABackup") // save to Downloads/AABackup folder
                } else {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/AABackup" + "/AutoBackup") // autoBackup save to Downloads/AABackup/AutoBackup folder
                }
                val resolver = context.contentResolver
                // insert can return null; the copy and the publish step are then skipped, yet the
                // path is still returned.
                var uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

                if (uri != null) {
                    // If no descriptor is returned, no bytes are copied but the entry is still
                    // marked not pending below.
                    resolver.openFileDescriptor(uri, "w")?.use { parcelFileDescriptor ->
                        val fileInputStream = FileInputStream("data/data/my.Frank/databases/data.db")
                        val fileOutputStream = FileOutputStream(parcelFileDescriptor.fileDescriptor)
                        try {
                            // The buffer is sized to the bytes available, so for a local file one
                            // read normally copies everything and the next read returns -1.
                            val data = ByteArray(fileInputStream.available())
                            while (fileInputStream.read(data) != -1) {
                                fileOutputStream.write(data)
                            }
                        } catch (e: IOException) {
                            // The half-written entry is removed and the exception propagates, so
                            // exportToLocal throws here instead of returning null.
                            resolver.delete(uri, null, null)
                            throw e
                        } finally {
                            fileInputStream.close()
                            fileOutputStream.close()
                        }
                    }
                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    // Clearing IS_PENDING makes the finished file visible to other apps.
                    resolver.update(uri, contentValues, null, null)
                }

                // Pruning runs in the background, so exportToLocal returns before old backups are
                // removed.
                CoroutineScope(Dispatchers.Default).launch {
                    if (autoBackup) {
                        /** delete old files beyond retention 15 */
                        val retentionLimit = 15
                        val uri: Uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                        // retrieve list of backups to keep
                        val projection: Array<String> = arrayOf(
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.Images.Media._ID
                        )

                        // Selects only rows whose relative path is exactly
                        // Downloads/AABackup/AutoBackup/, the folder used for auto backups.
                        val cursor: Cursor? = resolver.query(
                            uri,
                            projection, // Columns to return
                            MediaStore.MediaColumns.RELATIVE_PATH + " = ?", // Only rows in the AutoBackup folder
                            arrayOf(Environment.DIRECTORY_DOWNLOADS + "/AABackup/AutoBackup/"),
                            MediaStore.MediaColumns.DISPLAY_NAME + " ASC"
                        )
                        // delete old files beyond retention 15
                        if (cursor != null) {
                            cursor.use {
                                Logger.debug("cursor.count: ${it.count}")
                                // Only the first, oldest row is deleted per run: with 17 auto
                                // backups one run leaves 16, not 15.
                                if (it.count > retentionLimit) {
                                    it.moveToFirst()
                                    val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                                    // MediaStore.Images.Media._ID is the shared _id column, so it
                                    // also identifies rows in the Downloads collection.
                                    val imageId = it.getInt(columnIndex)
                                    val uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, imageId.toLong())
                                    resolver.delete(uri, null, null)
                                }
                            }
                        }
                    }
                }
            } else {
                // Android 9 and below
                var backupPath = "/" + Environment.DIRECTORY_DOWNLOADS + "/AABackup"
                if (autoBackup) {
                    backupPath = "$backupPath/AutoBackup"
                }
                val dir = context.getExternalFilesDir(null)
                // getExternalFilesDir can return null, and the !! then throws; the backup goes to
                // the app's own external directory, not the public Downloads folder.
                val absolutePath = dir!!.absolutePath

                val pictures = File(absolutePath + backupPath)
                var success = true
                if (!pictures.exists()) {
                    // If mkdirs fails, no copy is made, but newFilePath keeps the Downloads based
                    // value set earlier.
                    success = pictures.mkdirs()
                }
                if (success) {
                    val file = File(absolutePath + backupPath + "/" + backupFileName)
                    // Replaces the earlier path with the real file location, stripped of the
                    // external storage root.
                    newFilePath = stripExternalStorageRoot(file.path)
                    try {
                        val fileInputStream = FileInputStream("data/data/my.Frank/databases/data.db")
                        val fileOutputStream = FileOutputStream(file)
                        try {
                            val data = ByteArray(fileInputStream.available())
                            while (fileInputStream.read(data) != -1) {
                                fileOutputStream.write(data)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // A copy error makes the method return null and skips the history
                            // write below.
                            newFilePath = null
                        } finally {
                            fileInputStream.close()
                            fileOutputStream.close()
                        }
                        if (!autoBackup) {
                            // you must call this; otherwise, the file won't show
                            MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, null)
                        }

                        if (autoBackup) {
                            // delete old files beyond retention 15
                            val retentionLimit = 15
                            val backupDir = File(absolutePath + backupPath)
                            if (backupDir.exists()) {
                                // Only regular files count toward retention; listFiles returns
                                // null if the directory can't be read.
                                val backupFiles = backupDir.listFiles { file: File -> isRegularFile(file) }
                                val backupCount = backupFiles?.size
                                if (backupFiles != null && backupCount != null && backupCount > retentionLimit) {
                                    //  deleting retrieve the filelist
                                    backupFiles.sort()
                                    // Example: 18 files with a limit of 15 deletes indices 0 to 2,
                                    // leaving the newest 15.
                                    for (i in 0 until backupCount - retentionLimit) {
                                        backupFiles[i].delete()
                                    }
                                }
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        newFilePath = null
                    }
                }

                // Only this branch records history and the last local backup time. It records them
                // only when the copy above did not fail. The MediaStore branch records neither.
                if (newFilePath != null) CoroutineScope(Dispatchers.Default).launch { // go to database for work
                    val settingDB =
                        SettingDatabase.getInstance(context)
                    // The device storage label is stored where backupToDrive stores the account
                    // email.
                    settingDB?.insertBackupHistory(backupFileName, context.resources.getString(R.string.device_storage), c.timeInMillis)


                    val sharedPref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    // Stores the same timestamp used for the file name; commit writes
                    // synchronously, which is acceptable on the Default dispatcher.
                    editor.putLong("lastAutoBackupDatetimeToLocal", c.timeInMillis)
                    editor.commit()
                }
            }
        }

        return newFilePath;
    }

    private fun isRegularFile(file: File): Boolean {
        // Used as the listFiles filter so sub directories are not counted or deleted.
        return file.isFile
    }

    private fun formatBackupFileName(c: Calendar): String {
        val myFormat = "yyMMdd_HHmmss"
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        // Same name pattern as the Drive upload, so local and Drive backups sort the same way.
        return "AABackup_" + sdf.format(c.time) + ".abf"
    }

    /**
     * return "X days/hours/minutes/seconds ago"
     */
    fun formatTimeAgo(backupTimestamp: Long): String {
        val c: Resources = context.getResources()
        // -1 marks "never backed up" and gives the "none" text.
        if (backupTimestamp == -1L) {
            return c.getString(R.string.none)
        } else {
            // A timestamp in the future gives a negative difference, so every unit test fails and
            // the seconds branch prints a negative count.
            val milliseconds = (Calendar.getInstance().timeInMillis - backupTimestamp)
            val longSeconds = milliseconds / 1000
            val longMinutes = milliseconds / 60000
            val longHours = milliseconds / 3600000 // 1000 * 60 * 60
            val longDays = milliseconds / 86400000 // 1000 * 60 * 60 * 24

            // days is computed from the Long, so it stays correct past the Int range of
            // milliseconds.
            val days: Int = (milliseconds / 86400000).toInt() // 1000 * 60 * 60 * 24
            // These Int casts overflow after about 24.8 days, but hours, minutes and seconds are
            // only used when longDays is 0, where the value fits.
            val hours: Int = milliseconds.toInt() / 3600000 // 1000 * 60 * 60
            val minutes: Int = milliseconds.toInt() / 60000 // 1000 * 60
            val seconds: Int = milliseconds.toInt() / 1000

            // Picks the largest unit that is at least 1: 7,200,000 ms gives longHours 2 and the
            // hour text; 90,000,000 ms gives longDays 1 and the day text.
            return if (longDays > 0) {
                // The Int chooses the plural form while the Long fills the number placeholder.
                String.format(c.getQuantityString(R.plurals.before_x_day, days), longDays)
            } else if (longHours > 0) {
                String.format(c.getQuantityString(R.plurals.before_x_hour, hours), longHours)
            } else if (longMinutes > 0) {
                String.format(c.getQuantityString(R.plurals.before_x_minute, minutes), longMinutes)
            } else { // <1 minute
                String.format(c.getQuantityString(R.plurals.before_x_second, seconds), longSeconds)
            }
        }


    }
}
