package my.backup

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import my.Frank.R
import my.db.CalendarDatabase
import my.db.SettingDatabase
import my.db.TestDatabases
import my.fileExplorer.FileExplorerForDrive
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The backup screen (J15): data.db backed up to the Drive and restored from it; files that are no backup are refused. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("localDrive.dir", tmp.newFolder("drive").path)
    }

    @After
    fun tearDown() {
        System.clearProperty("localDrive.dir")
        TestDatabases.reset()
    }

    private fun open(): Backup {
        val backup = Robolectric.buildActivity(Backup::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return backup
    }

    /** Answers the sign-in the screen started through the local sign-in. */
    private fun signIn(backup: Backup, requestCode: Int) {
        val started = shadowOf(backup).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        Robolectric.buildActivity(SignInHubActivity::class.java, started.intent).setup()
        shadowOf(backup).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(condition())
    }

    private fun purposeTexts(): List<String> {
        val c = CalendarDatabase.getInstance(app)!!.getAllPurposes()!!
        val texts = mutableListOf<String>()
        if (c.moveToFirst()) do {
            texts += c.getString(c.getColumnIndexOrThrow("text"))
        } while (c.moveToNext())
        c.close()
        return texts
    }

    private fun backupHistoryCount(): Int {
        val c = SettingDatabase.getInstance(app)!!.getBackupHistory(false)!!
        val count = c.count
        c.close()
        return count
    }

    private fun tickAndConfirm(dialog: AlertDialog) {
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(ok.isEnabled)
        dialog.findViewById<CheckBox>(R.id.checkBox).performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()
    }

    @Test
    fun backsUpToDriveAndRestoresTheChangedRow() {
        val db = CalendarDatabase.getInstance(app)!!
        db.insertPurpose("Run a marathon", "A", "2025-3-14", false, 0, null, null, 0L, 0)
        val backup = open()
        val lastBackup = backup.findViewById<View>(R.id.includeLastBackup).findViewById<TextView>(R.id.textViewSummary)
        assertEquals(backup.getString(R.string.none), lastBackup.text.toString())

        backup.findViewById<View>(R.id.includeBackupNow).performClick()
        signIn(backup, 0)
        // the history row is written in the background before the screen shows the new time
        waitFor { backupHistoryCount() == 1 && lastBackup.text.toString() != backup.getString(R.string.none) }
        val drive = backup.getDriveService()!!
        val backupFile = drive.files().list().execute().files.single { it.name.startsWith("AABackup_") && it.name.endsWith(".abf") }

        val c = db.getAllPurposes()!!
        c.moveToFirst()
        db.updatePurpose(c.getInt(c.getColumnIndexOrThrow("id")), "Walk", "A")
        c.close()
        assertEquals(listOf("Walk"), purposeTexts())

        // Import -> Google Drive: signed in already, the Drive explorer opens and answers the picked file's id
        backup.findViewById<View>(R.id.includeImport).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        signIn(backup, 1)
        val explorer = shadowOf(backup).nextStartedActivityForResult
        assertEquals(FileExplorerForDrive::class.java.name, explorer.intent.component!!.className)
        shadowOf(backup).receiveResult(explorer.intent, Activity.RESULT_OK, Intent().putExtra("selectedFileId", backupFile.id))
        tickAndConfirm(ShadowAlertDialog.getLatestAlertDialog())
        // the file is rewritten in the background; it is read once the import reports completion
        waitFor { ShadowToast.getTextOfLatestToast() == backup.getString(R.string.import_has_completed) }
        assertEquals(listOf("Run a marathon"), purposeTexts())
    }

    @Test
    fun importFromDeviceStorageAcceptsOnlyBackupFileNames() {
        CalendarDatabase.getInstance(app)!!.insertPurpose("Run a marathon", "A", "2025-3-14", false, 0, null, null, 0L, 0)
        app.getSharedPreferences("preference", 0).edit().putBoolean("enableBackupToLocalStorage", true).commit()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val backup = open()

        fun pick(name: String, content: ByteArray) {
            val file = File(tmp.root, name).apply { writeBytes(content) }
            backup.findViewById<View>(R.id.includeImport).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)    // device storage
            val picker = shadowOf(backup).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            ShadowLooper.idleMainLooper()
        }

        for (name in listOf("backup.abf", "AABackup_1.abf.txt", "notes.txt")) {
            ShadowAlertDialog.reset()
            pick(name, "not a database".toByteArray())
            assertEquals("Invalid AA Calendar backup file", ShadowToast.getTextOfLatestToast())
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing)
        }
        assertEquals(listOf("Run a marathon"), purposeTexts())

        // a backup name opens the confirm dialog, whose OK waits for the box
        val dataDb = app.getDatabasePath("data.db")
        pick("AABackup_250314_101500.abf", dataDb.readBytes())
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(confirm.isShowing)
        tickAndConfirm(confirm)
        assertFalse(confirm.isShowing)
        assertEquals(backup.getString(R.string.import_has_completed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun frankDrawerExportsThenImportsDataDb() {
        val db = CalendarDatabase.getInstance(app)!!
        db.insertPurpose("Run a marathon", "A", "2025-3-14", false, 0, null, null, 0L, 0)
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        // drawer Backup -> Export (0) or Import (1) -> Yes
        fun backupItem(item: Int) {
            frank.findViewById<View>(R.id.textViewOptionBackup).performClick()
            ShadowLooper.idleMainLooper()
            val list = frank.supportFragmentManager.fragments.filterIsInstance<my.Frank.BackupListDialog>().last()
            list.dialog!!.findViewById<ListView>(R.id.listViewDialogItems).performItemClick(null, item, item.toLong())
            ShadowLooper.idleMainLooper()
            val confirm = frank.supportFragmentManager.fragments.filterIsInstance<com.rey.material.app.DialogFragment>().last()
            confirm.dialog!!.findViewById<View>(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }

        backupItem(0)
        val written = File(Environment.getExternalStorageDirectory(), "AATask/data.backup")
        assertArrayEquals(app.getDatabasePath("data.db").readBytes(), written.readBytes())
        val c = db.getAllPurposes()!!
        c.moveToFirst()
        db.updatePurpose(c.getInt(c.getColumnIndexOrThrow("id")), "Walk", "A")
        c.close()
        backupItem(1)
        assertEquals(frank.getString(R.string.import_has_completed), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Run a marathon"), purposeTexts())
    }

    @Test
    fun autoBackupSettingsAreStoredInThePreferences() {
        val prefs = app.getSharedPreferences("preference", 0)
        val backup = open()
        val autoBackup = backup.findViewById<View>(R.id.includeAutoBackup)

        // Drive auto backup needs an account: the tap signs in first, then turns it on
        autoBackup.performClick()
        signIn(backup, 5)
        assertTrue(prefs.getBoolean("useAutoBackup", false))
        assertTrue(autoBackup.findViewById<CheckBox>(R.id.checkBox).isChecked)
        autoBackup.performClick()
        assertFalse(prefs.getBoolean("useAutoBackup", true))

        backup.findViewById<View>(R.id.includeAutoBackupPeriod).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals(7, prefs.getInt("autoBackupPeriod", 1))
        backup.findViewById<View>(R.id.includeAutoBackupOnWifiOnly).performClick()
        assertTrue(prefs.getBoolean("autoBackupOnWifiOnly", false))

        // with device storage offered, a dialog picks the targets; "use" without a target can't be saved
        prefs.edit().putBoolean("enableBackupToLocalStorage", true).commit()
        val withLocal = open()
        withLocal.findViewById<View>(R.id.includeAutoBackup).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        dialog.findViewById<CheckBox>(R.id.checkBoxUseOrNot).performClick()
        assertFalse(save.isEnabled)
        dialog.findViewById<CheckBox>(R.id.checkBoxDrive).performClick()
        assertTrue(save.isEnabled)
        save.performClick()
        assertTrue(prefs.getBoolean("useAutoBackup", false))
        assertFalse(prefs.getBoolean("autoBackupToLocal", true))
    }
}
