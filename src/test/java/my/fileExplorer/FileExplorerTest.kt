/*
 * Drives the two backup file explorer activities under Robolectric: the local one over a backup
 * folder under the app's external files folder, and the Drive one with the localDrive.dir system
 * property pointing at a temporary folder. Each test seeds files, starts an activity, lets the
 * main looper run, and reads the RecyclerView rows by their title text. It then clicks rows, OK or
 * back, and checks the result intent, the current path or the folder stack. The Drive explorer
 * queries off the main thread, so its tests poll the rows rather than idling once. After each test
 * the property is cleared and the database singletons are reset.
 */
package my.fileExplorer

import android.accounts.Account
import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import my.Frank.R
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The backup file explorers (J15) that the Backup screen starts: device storage and Drive. */
@RunWith(RobolectricTestRunner::class)
class FileExplorerTest {
    /**
     * JUnit's TemporaryFolder gives each test a fresh folder and deletes it afterwards;
     * signedInDrive hands its path to localDrive.dir.
     */
    @get:Rule val driveDir = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The property is cleared so a later test that does not sign in sees none. The reset closes
     * the singletons the activities opened, so the next test's fresh application opens its own
     * files.
     */
    @After fun reset() {
        System.clearProperty("localDrive.dir")
        TestDatabases.reset()
    }

    /**
     * Runs only the main-looper tasks that are due now; it does not wait for work running on other
     * threads.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A RecyclerView is not laid out on its own in a test, so it gets one measure and layout pass
     * at a fixed 1080x1920 size, which makes the adapter bind child views. Only the children that
     * fit in that height are returned, so a long list would be cut short.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.textViewTitle).text.toString() }

    /**
     * The first row whose title matches exactly; first throws NoSuchElementException when no row
     * matches.
     */
    private fun row(activity: Activity, title: String) = rows(activity).first {
        it.findViewById<TextView>(R.id.textViewTitle).text.toString() == title
    }

    /**
     * Download/AABackup under the app's external files folder, created if missing; tests put files
     * here before the explorer starts and expect to see them listed.
     */
    private fun backupFolder() = File(app.getExternalFilesDir(null), "Download/AABackup").apply { mkdirs() }

    @Test
    fun localExplorerListsTheBackupFolderAndReturnsThePickedFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val backup = File(backupFolder(), "AACalendar_20240510.backup").apply { writeText("backup") }

        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted before the rows are read.
        val controller = Robolectric.buildActivity(FileExplorerForLocal::class.java).setup()
        val activity = controller.get()
        idle()
        assertEquals(listOf(backup.name), titles(activity))
        val ok = activity.findViewById<TextView>(R.id.textViewOk)
        // OK stays disabled until a file row has been picked.
        assertFalse(ok.isEnabled)

        row(activity, backup.name).performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The local explorer returns the picked file's full path under "selectedFilePath",
        // together with RESULT_OK and finish().
        assertEquals(backup.path, shadowOf(activity).resultIntent.getStringExtra("selectedFilePath"))
    }

    @Test
    fun localExplorerListsFoldersFirstOpensThemAndGoesBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val folder = backupFolder()
        // "b" is made before "A", so the expected order cannot come from creation order.
        File(folder, "b").mkdirs()
        File(folder, "A").mkdirs()
        File(folder, "A/inner.backup").writeText("backup")
        File(folder, "x.backup").writeText("backup")
        // Compared case-sensitively, 'x' sorts after 'Y', so a descending case-sensitive sort
        // would list x.backup first; ignoring case, y comes after x, so Y.backup comes first, as
        // asserted below.
        File(folder, "Y.backup").writeText("backup")

        val activity = Robolectric.buildActivity(FileExplorerForLocal::class.java).setup().get()
        idle()
        // folders A to Z, then files Z to A, case ignored; a folder shows its number of entries
        assertEquals(listOf("A", "b", "Y.backup", "x.backup"), titles(activity))
        assertEquals("1", row(activity, "A").findViewById<TextView>(R.id.textViewFileCount).text.toString())

        row(activity, "A").performClick()
        idle()
        assertEquals(listOf("inner.backup"), titles(activity))
        // currentPath is the absolute folder path followed by "/" and the opened folder's name.
        assertEquals(folder.path + "/A", activity.currentPath)

        // back goes up to the start folder, and from there closes the explorer
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(folder.path, activity.currentPath)
        assertFalse(activity.isFinishing)
        // No idle is needed before this check, since finish() sets isFinishing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds a Drive client for a signed-in user. The same account name goes into the sign-in
     * hub's preferences under KEY_EMAIL and into a credential with the full Drive scope, so the
     * two match. The tests use this client to seed and query the files the explorer should show.
     */
    private fun signedInDrive(): Drive {
        System.setProperty("localDrive.dir", driveDir.root.path)
        app.getSharedPreferences(SignInHubActivity.PREFS, 0).edit()
            .putString(SignInHubActivity.KEY_EMAIL, "me@example.com").commit()
        val credential = GoogleAccountCredential.usingOAuth2(app, setOf(DriveScopes.DRIVE))
        credential.selectedAccount = Account("me@example.com", "com.google")
        return Drive.Builder(NetHttpTransport(), GsonFactory(), credential).build()
    }

    /** Idles the main looper until the explorer's Drive queries (on its own thread) have filled the list. */
    private fun waitForTitles(activity: Activity, expected: List<String>): List<String> {
        // At most 100 rounds of idle plus a 20 ms sleep, roughly two seconds besides the idling.
        // The titles shown at the end are returned either way, so on a timeout the caller's
        // assertEquals reports the actual list.
        for (i in 0 until 100) {
            idle()
            if (titles(activity) == expected) break
            Thread.sleep(20)
        }
        return titles(activity)
    }

    @Test
    fun driveExplorerListsTheDriveBackupAndReturnsItsId() {
        val drive = signedInDrive()
        // The folder gets Drive's folder MIME type and "root" as its parent; the backup file is
        // then created inside it with byte content.
        val folder = drive.files().create(com.google.api.services.drive.model.File().setName("AABackup")
            .setMimeType("application/vnd.google-apps.folder").setParents(listOf("root"))).execute()
        val backup = drive.files().create(
            com.google.api.services.drive.model.File().setName("AACalendar_20240510.backup").setParents(listOf(folder.id)),
            ByteArrayContent("application/octet-stream", "backup".toByteArray())).execute()

        val activity = Robolectric.buildActivity(FileExplorerForDrive::class.java).setup().get()
        assertEquals(listOf(backup.name), waitForTitles(activity, listOf(backup.name)))
        val ok = activity.findViewById<TextView>(R.id.textViewOk)
        assertFalse(ok.isEnabled)

        row(activity, backup.name).performClick()
        // Runs whatever the click posted before the state of OK is checked.
        idle()
        assertTrue(ok.isEnabled)
        ok.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The Drive explorer returns the file's Drive id under "selectedFileId", where the local
        // one returns a path.
        assertEquals(backup.id, shadowOf(activity).resultIntent.getStringExtra("selectedFileId"))
    }

    @Test
    fun driveExplorerCreatesTheBackupFolderAndOpensSubfolders() {
        val drive = signedInDrive()
        val activity = Robolectric.buildActivity(FileExplorerForDrive::class.java).setup().get()
        // no AABackup folder on the Drive yet: the explorer makes one in My Drive
        for (i in 0 until 100) { idle(); if (activity.folderStack.size == 2) break; Thread.sleep(20) }
        // Lists the folders named AABackup directly under root that are not trashed; exactly one
        // shows the explorer made a single folder.
        val made = drive.files().list().setSpaces("drive")
            .setQ("mimeType='application/vnd.google-apps.folder' AND trashed = false AND 'root' in parents AND name = 'AABackup'")
            .execute().files
        assertEquals(1, made.size)
        assertEquals(made[0].id, activity.folderStack[1].id)

        val sub = drive.files().create(com.google.api.services.drive.model.File().setName("old")
            .setMimeType("application/vnd.google-apps.folder").setParents(listOf(made[0].id))).execute()
        drive.files().create(com.google.api.services.drive.model.File().setName("inner.backup").setParents(listOf(sub.id)),
            ByteArrayContent("application/octet-stream", "backup".toByteArray())).execute()
        // The subfolder and file were added after the explorer's first listing, so the backup
        // folder is loaded again to show them.
        activity.moveToFolder(made[0].id)
        assertEquals(listOf("old"), waitForTitles(activity, listOf("old")))

        // tapping a folder opens it and the path label follows
        row(activity, "old").performClick()
        assertEquals(listOf("inner.backup"), waitForTitles(activity, listOf("inner.backup")))
        // With the stack holding AABackup and then old, the label is "Google Drive" followed by
        // each folder name, joined by "/".
        assertEquals("Google Drive/AABackup/old",
            activity.supportActionBar!!.customView.findViewById<TextView>(R.id.textViewSubtitle).text.toString())

        // back returns to the backup folder
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("old"), waitForTitles(activity, listOf("old")))
        // One back press removes only the opened subfolder, leaving the two entries seen earlier.
        assertEquals(2, activity.folderStack.size)
    }
}
