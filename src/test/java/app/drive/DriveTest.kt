/*
 * Robolectric tests of the Drive file picker. They point the localDrive.dir system property at a
 * temporary folder and store a signed-in account email in the sign-in preferences. Helpers create
 * folders and upload files through the Drive client the app builds, open the picker in a whereFrom
 * mode, and tap rows after forcing a layout. Mode 0 lists the AABackup folder and returns one
 * chosen file's id, title and account. Mode 1 browses folders and returns several files. Every
 * test gets a fresh folder, and tearDown clears the property and databases.
 */
package app.drive

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.button.MaterialButton
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import my.Frank.R
import my.backup.BackupUtil
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.fileExplorer.model.DriveFileInfoForDelivery
import my.frank.fileExplorer.view.DriveFileExplorerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Drive picker (my.frank.fileExplorer.view.DriveFileExplorerActivity) on the Drive of the signed-in account. */
@RunWith(RobolectricTestRunner::class)
class DriveTest {
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards. It holds both
     * the Drive directory and the local files that get uploaded.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The Drive folder MIME type, used both to create folders and in queries for them.
     */
    private val folderMime = "application/vnd.google-apps.folder"

    @Before
    fun setUp() {
        // Set before any Drive client is built in the test, so each test works on its own empty
        // directory.
        System.setProperty("localDrive.dir", tmp.newFolder("drive").path)
        // The account email stored under the sign-in preference key is what the picker later shows
        // in its subtitle and returns as the account name.
        app.getSharedPreferences(SignInHubActivity.PREFS, 0).edit().putString(SignInHubActivity.KEY_EMAIL, "me@gmail.com").commit()
    }

    @After
    fun tearDown() {
        // Cleared so the directory does not carry over to code run after this test.
        System.clearProperty("localDrive.dir")
        TestDatabases.reset()
    }

    /**
     * Advances the paused main looper by ms milliseconds of simulated time.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls cond for up to 10 seconds, idling the looper each round and treating an exception from
     * cond as not yet true.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20) }
        throw AssertionError("timed out: $what")
    }

    /** The Drive of the signed-in account, as the app builds it. */
    private fun drive(): Drive = GoogleDriveHelper(app).getDriveService(app)!!

    /**
     * Creates a folder under parent, My Drive by default, and returns its id.
     */
    private fun folder(drive: Drive, name: String, parent: String = "root"): String =
        drive.files().create(File().setName(name).setMimeType(folderMime).setParents(listOf(parent))).execute().id

    /**
     * Writes a small local text file named name and uploads it under parent, returning the new
     * file's id.
     */
    private fun upload(drive: Drive, name: String, parent: String): String {
        val local = tmp.newFile(name).apply { writeText("backup of $name") }
        return drive.files().create(File().setName(name).setParents(listOf(parent)), FileContent("text/plain", local)).execute().id
    }

    /**
     * whereFrom selects the picker mode. The tests below use 0 to choose a backup and 1 to attach
     * files.
     */
    private fun open(whereFrom: Int): DriveFileExplorerActivity {
        val intent = Intent(app, DriveFileExplorerActivity::class.java).putExtra("whereFrom", whereFrom)
        return Robolectric.buildActivity(DriveFileExplorerActivity::class.java, intent).setup().get()
    }

    /**
     * Names from the adapter's current list, in display order, whether or not their rows are laid
     * out.
     */
    private fun rows(a: DriveFileExplorerActivity) = a.fileAdapter!!.currentList.map { it.file.name }
    private fun recycler(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    private fun tapRow(a: DriveFileExplorerActivity, name: String) {
        val rv = recycler(a)
        // Each poll measures and lays out the list so row views are created. The wait ends when
        // every adapter item has a child view, so getChildAt with the list index below hits the
        // right row.
        waitFor("row $name shown") { rv.measure(0, 0); rv.layout(0, 0, 1000, 2000); rv.childCount == a.fileAdapter!!.itemCount }
        rv.getChildAt(rows(a).indexOf(name)).performClick()
        idle()
    }

    /**
     * Sends a back key press through onKeyDown, the path the picker uses to leave a folder or
     * close.
     */
    private fun back(a: DriveFileExplorerActivity) =
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun aDriveBackupIsListedInThePickerAndReturned() {
        // The app's own Drive backup uploads data.db into AABackup
        CalendarDatabase.getInstance(app)!!.insertSchedule("", "Dentist", 0L, 3600_000L, null, null, 0, null, null, null, null)
        // The same client the app builds, so the test's queries see what the backup uploaded.
        val drive = drive()
        // An unrelated folder in My Drive, which mode 0 must not list.
        folder(drive, "Elsewhere")
        // backupNow uploads in the background, and the loop below waits for the upload to appear.
        BackupUtil(app).backupNow(0)
        val aaBackup = "mimeType='$folderMime' AND name = 'AABackup' AND 'root' in parents"
        lateinit var backup: File
        // single() throws until exactly one AABackup folder holding exactly one file exists, and
        // waitFor treats that as not yet. The loop therefore also waits out a folder that is still
        // empty.
        waitFor("backup on Drive") {
            val folderId = drive.files().list().setQ(aaBackup).execute().files.single().id
            backup = drive.files().list().setQ("'$folderId' in parents").execute().files.single()
            true
        }
        // The name must be AABackup_, six digits, an underscore, six more digits and .abf.
        assertTrue(backup.name.matches(Regex("AABackup_\\d{6}_\\d{6}\\.abf")))

        val a = open(0)
        // Mode 0 opens AABackup directly, so only the backup is listed and Elsewhere is not.
        waitFor("backup listed") { rows(a) == listOf(backup.name) }
        assertEquals("me@gmail.com/AABackup", a.findViewById<TextView>(R.id.textViewSubtitle).text.toString())
        val ok = a.findViewById<MaterialButton>(R.id.buttonOk)
        tapRow(a, backup.name)
        // The OK button must be enabled once a row is selected.
        assertTrue(ok.isEnabled)
        ok.performClick()

        // The result is read from the shadow because the activity finishes with no caller to
        // receive it.
        val shadow = shadowOf(a)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertEquals(backup.id, shadow.resultIntent.getStringExtra("selectedFileId"))
        assertEquals(backup.name, shadow.resultIntent.getStringExtra("selectedFileTitle"))
        assertEquals("me@gmail.com", shadow.resultIntent.getStringExtra("selectedAccountName"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun aFolderOfMoreThanOneResultPageIsListedWhole() {
        val drive = drive()
        val aaBackup = folder(drive, "AABackup")
        // String.format pads each index to six digits, so 7 becomes AABackup_250101_000007.abf.
        // All 101 names are distinct.
        val names = (1..101).map { String.format("AABackup_250101_%06d.abf", it) }
        names.forEach { upload(drive, it, aaBackup) }

        val a = open(0)
        waitFor("all 101 backups listed") { rows(a).size == 101 }
        // With 101 rows already present, equal sets rule out both missing and doubled files. Order
        // is not checked.
        assertEquals(names.toSet(), rows(a).toSet())
    }

    @Test
    fun withoutABackupFolderThePickerMakesOneUnderMyDrive() {
        // No AABackup folder exists yet, so the picker must create one under My Drive and show it
        // in the subtitle.
        val a = open(0)
        waitFor("path shows the new folder") {
            a.findViewById<TextView>(R.id.textViewSubtitle).text.toString() == "me@gmail.com/AABackup"
        }
        val folders = drive().files().list().setQ("mimeType='$folderMime' AND name = 'AABackup' AND 'root' in parents").execute().files
        // Exactly one matching folder, so the picker did not create it twice.
        assertEquals(1, folders.size)
        // The newly made folder has no files.
        assertEquals(0, a.fileAdapter!!.itemCount)
    }

    @Test
    fun attachModeOpensFoldersPicksSeveralFilesAndGoesBackUp() {
        val drive = drive()
        val docs = folder(drive, "Docs")
        val first = upload(drive, "a.txt", docs)
        // A short pause gives the second upload a later time, so newest-first order is well
        // defined.
        Thread.sleep(5)
        val second = upload(drive, "b.txt", docs)
        // A file in My Drive itself, which must list after the Docs folder.
        upload(drive, "top.txt", "root")

        // Mode 1 starts in My Drive and allows several files to be selected.
        val a = open(1)
        // Folders first, then files
        waitFor("My Drive listed") { rows(a) == listOf("Docs", "top.txt") }
        // Tapping a folder row opens that folder rather than selecting it.
        tapRow(a, "Docs")
        // Newest first
        waitFor("Docs opened") { rows(a) == listOf("b.txt", "a.txt") }
        assertEquals("me@gmail.com/Docs", a.findViewById<TextView>(R.id.textViewSubtitle).text.toString())
        // Each tapped file joins the selection, and the button label becomes the ok string
        // followed by the count in parentheses.
        tapRow(a, "a.txt")
        tapRow(a, "b.txt")
        assertEquals("${a.getString(R.string.ok)}(2)", a.findViewById<MaterialButton>(R.id.buttonOk).text.toString())
        a.findViewById<MaterialButton>(R.id.buttonOk).performClick()

        // Mode 1 returns a parcelable list rather than the single-file extras of mode 0.
        val picked = shadowOf(a).resultIntent.getParcelableArrayListExtra<DriveFileInfoForDelivery>("driveFileInfoForDelivery")!!
        assertEquals(setOf(first, second), picked.map { it.id }.toSet())
        // Every picked file keeps the uploaded MIME type and carries a web view link.
        assertTrue(picked.all { it.mimeType == "text/plain" && it.webViewLink != null })
    }

    @Test
    fun backLeavesAFolderAndClosesAtMyDrive() {
        val drive = drive()
        folder(drive, "Docs")
        val a = open(1)
        waitFor("My Drive listed") { rows(a) == listOf("Docs") }
        tapRow(a, "Docs")
        // An empty folder shows the no-data view instead of rows.
        waitFor("Docs opened") { a.fileAdapter!!.itemCount == 0 && a.findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }

        // The first back press leaves Docs and reloads My Drive without closing.
        back(a)
        waitFor("back in My Drive") { rows(a) == listOf("Docs") }
        assertFalse(a.isFinishing)
        // At My Drive, another back press closes the picker.
        back(a)
        assertTrue(a.isFinishing)
    }
}
