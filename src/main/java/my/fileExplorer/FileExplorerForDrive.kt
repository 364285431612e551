/*
 * Lets the user browse a Google Drive folder tree and pick one file, whose id is returned to the
 * caller. Browsing starts in a folder named AABackup under the Drive root, which is created when
 * absent. onCreate builds a Drive client for the last signed-in account; every Drive call then
 * runs as a Task on one shared single-thread executor, and its listeners update the screen.
 * folderStack holds the path from the root entry down to the folder on screen: openFolder pushes,
 * navigateUp pops, and both list the new top folder and refresh the path label. showFiles drops a
 * listing whose folder is no longer on top.
 */
package my.fileExplorer

import app.drive.executeAllPages
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Pair
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import adapter.DriveFileAdapter
import app.drive2.DriveFileInfo
import app.log.Logger
import navigation.FolderEntry
import my.Frank.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FileExplorerForDrive : FileExplorer() {

    /**
     * Stays null until onCreate finds a signed-in account; every query uses it with !!, so no
     * query may run before it is set.
     */
    private var drive: Drive? = null
    /**
     * Id that OK returns in the "selectedFileId" extra; it is null until a file is tapped.
     */
    private var selectedFileId: String? = null

    fun setSelectedFileId(id: String?) {
        selectedFileId = id
    }

    /**
     * Index 0 is skipped because it is the root entry, so the label starts with the google_drive
     * string. For example, the stack [root, AABackup, Reports] gives
     * "<google_drive>/AABackup/Reports".
     */
    fun updatePathLabel() {
        val fullPath = StringBuilder()
        fullPath.append(resources.getString(R.string.google_drive))

        for (i in 1 until folderStack.size) {
            fullPath.append("/").append(folderStack[i].name)
        }
        getSubtitleView()?.text = fullPath.toString()
    }

    /**
     * Callers push the folder on folderStack before calling, so showFiles accepts the result
     * because its id matches the top entry.
     */
    fun moveToFolder(folderIdToMove: String) {
        // The OK button is disabled and dimmed before the query starts, so it cannot be used while the
        // listing loads.
        binding.okButton.isEnabled = false
        updateButtonAlpha(false)

        queryFilesAsync(folderIdToMove)
            .addOnSuccessListener { fileList: FileList ->
                onFolderListedForMove(folderIdToMove, fileList)
            }
            .addOnFailureListener { e -> onListingFailed(e) }
    }

    /**
     * A failed listing shows the list again and hides the progress bar, so the screen does not
     * wait forever; OK follows the current selection.
     */
    private fun onListingFailed(e: Exception) {
        Logger.logger.log("Unable to query files.", e)
        binding.recyclerView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        // OK is enabled again only when a file had already been chosen before the failure.
        binding.okButton.isEnabled = selectedFileId != null
        updateButtonAlpha(selectedFileId != null)
    }

    companion object
    /**
     * One thread for all Drive calls, so queries run one at a time in the order they are
     * submitted; it is created on first use.
     */
    private val executorLazy = lazy { Executors.newSingleThreadExecutor() }
    val executor: Executor by executorLazy
    /**
     * Entry 0 is a "root" entry holding the parent id of the backup folder, and the last entry is
     * the folder being shown.
     */
    val folderStack = ArrayList<FolderEntry>()


    @Throws(IOException::class)
    private fun readFileNameAndContent(uri: Uri): Pair<String, String> {
        // The display name is read from the provider's metadata row; a null or empty cursor ends
        // the method with IOException before the stream is opened.
        val cursor = contentResolver.query(uri, null, null, null, null)
        val fileName: String = cursor.use {
            if (cursor == null || !cursor.moveToFirst()) {
                throw IOException("Empty cursor returned for file.")
            }
            val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.getString(columnIndex)
        }

        val content: String = contentResolver.openInputStream(uri).use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                val contentBuilder = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    contentBuilder.append(line)
                }
                contentBuilder.toString()
            }
        }
        return Pair.create(fileName, content)
    }

    /**
     * fileList comes from the AABackup lookup, which is ordered newest first, so files[0] is the
     * most recently modified folder of that name.
     */
    private fun onRootListed(fileList: FileList) {
        if (fileList.files.size > 0) {
            val folder = fileList.files[0]
            // The root entry stores the folder's real parent id rather than the "root" alias, so
            // navigating back to it lists that id.
            folderStack.add(FolderEntry("root", folder.parents[0]))
            folderStack.add(FolderEntry(folder.name, folder.id))
            queryFilesAsync(folder.id)
                .addOnSuccessListener { queriedFileList ->
                    onFolderFilesListed(folder, queriedFileList)
                }
                .addOnFailureListener { e -> onListingFailed(e) }
            // The label is refreshed right away from the two pushed entries, without waiting for
            // the listing.
            updatePathLabel()
        } else {
            // With no match, the folder is created in the root and then looked up again by
            // findBackupFolder.
            createFolderAsync("AABackup", "root")
                .addOnSuccessListener { folderId -> findBackupFolder(folderId) }
        }
    }

    /**
     * Reached only after the folder was just created, so no child listing is run; the list is
     * shown with no adapter set.
     */
    private fun onBackupFolderFound(fileList: FileList) {
        val folder = fileList.files[0]
        folderStack.add(FolderEntry("root", folder.parents[0]))
        folderStack.add(FolderEntry(folder.name, folder.id))
        binding.recyclerView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        updatePathLabel()
    }

    @Throws(IOException::class)
    private fun queryChildren(parentId: String): FileList {
        // Lists the non-trashed children of parentId, folders first, then newest first, every
        // result page joined into one list.
        return drive!!.files().list()
            .setSpaces("drive")
            .setQ("trashed = false AND '$parentId' in parents")
            .setFields("nextPageToken, files(id, name, modifiedTime, mimeType, parents)")
            .setOrderBy("folder, modifiedTime desc")
            .executeAllPages()
    }

    /**
     * The query matches non-trashed folders directly under parentId, narrowed by exact name when
     * one is given. For example, "root" and "AABackup" add " AND name = 'AABackup'". Only the
     * first result page is read.
     */
    @Throws(IOException::class)
    private fun queryFolders(parentId: String, backupFolderName: String?): FileList {
        var query = "mimeType='application/vnd.google-apps.folder' AND trashed = false AND " +
                "'$parentId' in parents"

        if (backupFolderName != null) {
            query += " AND name = '$backupFolderName'"
        }

        return drive!!.files().list()
            .setSpaces("drive")
            .setQ(query)
            .setFields("nextPageToken, files(id, name, modifiedTime, parents)")
            .setOrderBy("modifiedTime desc")
            .execute()
    }

    /**
     * Each async wrapper runs its blocking call on the shared executor; with no executor given,
     * the Task listeners run on the main thread.
     */
    private fun queryFilesAsync(parentId: String): Task<FileList> =
        Tasks.call(executor) { queryChildren(parentId) }

    private fun queryFolderAsync(
        backupFolderName: String,
        parentId: String
    ): Task<FileList> = Tasks.call(executor) { queryFolders(parentId, backupFolderName) }

    private fun createFolderAsync(
        title: String,
        parentId: String
    ): Task<String> = Tasks.call(executor) { createFolder(parentId, title) }

    private fun onFolderFilesListed(folder: File, fileList: FileList) {
        showFiles(fileList, folder.id)
    }

    private fun onFolderListedForMove(folderId: String, fileList: FileList) {
        showFiles(fileList, folderId)
    }

    /**
     * A result is shown only when folderId is still the top of folderStack. For example, if the
     * user opens Reports while AABackup is still loading, the late AABackup result is ignored.
     */
    private fun showFiles(fileList: FileList, folderId: String) {
        val fileArrayList = ArrayList<DriveFileInfo>()
        val driveFileArrayList = fileList.files

        if (folderStack.size > 0) {
            if (folderStack[folderStack.size - 1].id == folderId) {
                for (i in driveFileArrayList.indices) {
                    // The adapter reads the id, name and folder type from the Drive file itself.
                    val modifiedTime = presenter!!.formatIsoDateTime(driveFileArrayList[i].modifiedTime.toStringRfc3339())

                    fileArrayList.add(DriveFileInfo(driveFileArrayList[i], modifiedTime))
                }
                setAdapterAndAnimate(fileArrayList)
            }
        }
    }

    /**
     * Each listing sets a new adapter, and the views of the previous one are recycled.
     */
    private fun setAdapterAndAnimate(fileList: ArrayList<DriveFileInfo>) {
        // The folder callback drills into a folder; the selection callback receives the chosen
        // files.
        val adapter = DriveFileAdapter(false, { folder -> openFolder(folder) }, { files -> onFilesSelected(files) })
        adapter.submitList(fileList)

        // Set, not swapped: the adapter's view holders are inner classes bound to the adapter that
        // made them, so the new adapter must not reuse them from the shared pool.
        binding.recyclerView.adapter = adapter

        // load animation for list view and run the animation
        val controller =
            AnimationUtils.loadLayoutAnimation(binding.recyclerView.context, R.anim.layout_animation_fade_in)
        binding.recyclerView.layoutAnimation = controller
        // The fade-in runs on the next layout pass of the list.
        binding.recyclerView.scheduleLayoutAnimation()

        // Reverses the state set before a query: the list is shown and the progress bar hidden.
        binding.recyclerView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
    }

    /**
     * The new folder gets the Drive folder MIME type under parentId, and its new id is returned; a
     * null response becomes an IOException.
     */
    @Throws(IOException::class)
    private fun createFolder(parentId: String, title: String): String {
        val fileMetadata = File()
            .setParents(listOf(parentId))
            .setMimeType("application/vnd.google-apps.folder")
            .setName(title)

        val file = drive!!.files().create(fileMetadata).execute()
            ?: throw IOException("Null result when requesting file creation.")

        return file.id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.google_drive, null)
        drawable?.setBounds(0, 0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight)
        getSubtitleView()?.let {
            it.setCompoundDrawables(drawable, null, null, null)
            it.text = it.resources.getString(R.string.google_drive)
        }

        // The list stays hidden until the first listing arrives or fails. Without a signed-in
        // account no query runs and it stays that way.
        binding.recyclerView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE

        // No Drive client is built without a prior Google sign-in; the screen then keeps its
        // progress bar.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null) {
            // The full DRIVE scope is requested, which allows reading and creating files anywhere
            // in the user's Drive.
            val credential = GoogleAccountCredential.usingOAuth2(
                this,
                setOf(DriveScopes.DRIVE)
            )
            credential.selectedAccount = account.account

            drive = Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
                .setApplicationName("AA Calendar")
                .build()

            // "root" is the Drive alias for the user's top-level folder.
            val rootId = "root"
            val query = queryFolderAsync("AABackup",
                rootId)

            query.addOnSuccessListener { fileList ->
                onRootListed(fileList)
            }.addOnFailureListener { e -> onListingFailed(e) }
        }
    }

    /**
     * A tapped folder is pushed on folderStack and listed; the label follows the stack.
     */
    private fun openFolder(folder: File) {
        folderStack.add(FolderEntry(folder.name, folder.id))
        moveToFolder(folder.id)
        updatePathLabel()
    }

    /**
     * A tapped file becomes the one OK returns; tapping it again clears the choice.
     */
    private fun onFilesSelected(files: List<File>) {
        // An empty list clears the choice and disables and dims OK; otherwise the first file's id
        // is kept.
        setSelectedFileId(files.firstOrNull()?.id)
        binding.okButton.isEnabled = files.isNotEmpty()
        updateButtonAlpha(files.isNotEmpty())
    }

    /**
     * The created folder id passed in is not used; the folder is found again by name under the
     * root.
     */
    private fun findBackupFolder(s: String) {
        queryFolderAsync("AABackup", "root")
            .addOnSuccessListener { fileList ->
                onBackupFolderFound(fileList)
            }
            .addOnFailureListener { e -> onListingFailed(e) }
    }

    /**
     * Only the OK control returns a result; any other click is left to the base class.
     */
    override fun onClick(v: View) {
        super.onClick(v)

        if (v.id == R.id.textViewOk) {
            val data = Intent()
            data.putExtra("selectedFileId", selectedFileId)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result data contains a URI for the document or directory that
        // the user selected.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            data?.data?.also { uri ->

                val executor = Executors.newSingleThreadExecutor()
                Tasks.call(executor) { readFileNameAndContent(uri) }
                    .addOnCompleteListener { executor.shutdown() }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back on key-down walks up one folder or closes the screen; super is not called and false is
     * always returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> navigateUp()
            }
        }
        return false
    }

    /**
     * With one entry or none left, the screen closes. Otherwise the top is popped and the new top
     * is listed; for example, [root, AABackup, Reports] becomes [root, AABackup] and AABackup is
     * listed.
     */
    private fun navigateUp() {
        if (folderStack.size <= 1) {
            finish()
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            folderStack.removeAt(folderStack.size - 1)
            val folderId = folderStack[folderStack.size - 1].id
            moveToFolder(folderId!!)
            updatePathLabel()
        }
    }

}
