/*
 * Lets the user browse Google Drive folders and pick files, then returns them to the caller as
 * result extras. The intent extra "whereFrom" picks the mode: 0 opens the "AABackup" folder under
 * root, creating it if it is missing, and returns the first selected file's fields; 1 starts at
 * root and returns a parcelable list of every selected file. folderStack records the path: entry 0
 * stands for root, each folder tap pushes an entry, and back or up pops one and reloads the new
 * top. Drive calls run on Dispatchers.IO through suspend helpers that return null on IOException.
 * addFilesToList shows results on Main only if their folder is still the top of the stack.
 * Switching account goes through a popup of calendar accounts, then Google sign-in, which rebuilds
 * the Drive service and reloads the starting folder.
 */
package my.frank.fileExplorer.view

import app.drive.executeAllPages
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.Scope
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import app.binding.DriveFileExplorerBinding
import app.binding.OverflowMenuFormBinding
import app.calendar3.CalendarPermissionHelper
import app.calendar3.DateTextFormatter
import app.calendar3.dpToPxInt
import app.calendar3.getWidgetThemeFromPrefs
import app.drive2.DriveFileInfo
import app.inputform.BlockingDialogFragment
import app.log.Logger
import app.overflow.OverflowMenuItem
import app.schedule.list.DividerItemDecoration
import app.schedule.list.ItemListAdapter
import navigation.FolderEntry
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.Frank.R
import my.frank.BaseCalendarActivity
import my.frank.fileExplorer.model.DriveFileInfoForDelivery
import adapter.DriveFileAdapter
import java.io.IOException
import kotlin.math.pow

class DriveFileExplorerActivity : BaseCalendarActivity() {

    // 'whereFrom'
    // 0: import a file from the backup folder
    // 1: select files to attach
    companion object
    /**
     * Assigned by initDriveService in onCreate before any listing starts, and assigned again after
     * a successful sign-in so later calls use the new account.
     */
    private lateinit var drive: Drive
    /**
     * Set in onCreate from the extras and defaults to 0; it selects the title, the adapter's first
     * argument (whereFrom == 1) and the shape of the OK result. loadRootFolder reads the same
     * extra from the intent itself.
     */
    private var whereFrom: Int = 0
    /**
     * Comes from the credential in initDriveService and stays null when no account is signed in;
     * it is the first segment of the path label and is sent back in every result.
     */
    private var selectedAccountName: String? = null
    /**
     * One-shot flag set from outside through setNeedsCalendarCheck and consumed in onResume.
     */
    private var needsCalendarCheck: Boolean = false

    /**
     * Inflated on first access, which happens at setContentView, after applyTheme has set the
     * theme, so the views pick up that theme.
     */
    private val binding by lazy { DriveFileExplorerBinding.inflate(layoutInflater) }
    private val dateFormatter by lazy { DateTextFormatter(this) }
    private val permissionChecker by lazy { CalendarPermissionHelper(this) }
    private val progressDialog by lazy { BlockingDialogFragment() }
    /**
     * Index 0 is the root entry, which updatePathLabel skips, and the last entry is the folder on
     * screen; addFilesToList compares its id with the folder that was listed.
     */
    private val folderStack by lazy { arrayListOf<FolderEntry>() }   /** Stack of traversed folders */
    /**
     * Null until onCreate installs the DriveFileAdapter, so callers go through the safe cast.
     */
    val fileAdapter: DriveFileAdapter?
        get() = binding.recyclerView.adapter as? DriveFileAdapter

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult
     * before the activity starts. On success it rebuilds Drive for the last signed-in account and
     * reloads the starting folder; any other result only dismisses the progress dialog opened by
     * startSignIn.
     */
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO) {
                // Drops the previous account's folders so the new root becomes entry 0.
                folderStack.clear()
                initDriveService()
                loadRootFolder()
                // The dialog must be dismissed on the main thread, so this child coroutine
                // switches to Main once loading has finished.
                launch(Dispatchers.Main) {  progressDialog.dismiss() }
            }
        } else {
            progressDialog.dismiss()
        }
    }

    /* For google sign in */
    private fun buildSignInClient(accountName: String): GoogleSignInClient {
        // Requests the full Drive scope and the email, and binds the sign-in to the given account
        // name.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(DriveScopes.DRIVE))
            .requestEmail()
            .setAccountName(accountName)
            .build()
        return GoogleSignIn.getClient(this, signInOptions)
    }

    /*
    * Format file size for display
    * */
    private fun formatFileSize(size: Long): String {
        // Binary units, each step 1024 times the last; 1024^5 still fits in a Long. Example:
        // 1572864 is at least mb (1048576) but below gb, so the result is 1572864/1048576 =
        // "1.5MB", while 1023 gives "1023B".
        val kb = 1024L
        val mb = 1024.0.pow(2.0).toLong()
        val gb = 1024.0.pow(3.0).toLong()
        val tb = 1024.0.pow(4.0).toLong()
        val pb = 1024.0.pow(5.0).toLong()

        // Checked from the largest unit down so the first match is the largest unit that fits.
        // String.format uses the default locale, so the decimal separator may be a comma.
        return when {
            size >= pb -> "${String.format("%.1f", size.toDouble() / pb)}PB"
            size >= tb -> "${String.format("%.1f", size.toDouble() / tb)}TB"
            size >= gb -> "${String.format("%.1f", size.toDouble() / gb)}GB"
            size >= mb -> "${String.format("%.1f", size.toDouble() / mb)}MB"
            size >= kb -> "${String.format("%.1f", size.toDouble() / kb)}KB"
            else -> "${size}B"
        }
    }


    /**
     * Runs when loadRootFolder finds no "AABackup" under root. It creates the folder, queries it
     * again by name to get its name and parent, and pushes the root and backup entries. It shows
     * the list area without requesting the folder's contents.
     */
    private suspend fun loadBackupFolder() {
        withContext(Dispatchers.IO) {
            // A null id means the create call threw an IOException; the snackbar's retry runs
            // loadRootFolder again.
            val backupFolderId = createFolder("AABackup", "root")
            if (backupFolderId == null) {
                launch(Dispatchers.Main) { showRetrySnackbar(0) }
                return@withContext
            }
            // Look up the folder just created
            val foundFolderList = findFolder("AABackup", "root")
            val fl = foundFolderList?.files
            // findFolder orders by modifiedTime desc, so firstOrNull takes the newest match.
            val foundFolder = if (foundFolderList != null && fl != null) {
                fl.firstOrNull()
            } else {
                null
            }
            launch(Dispatchers.Main) {
                if (foundFolder != null) {
                    // The query was limited to children of 'root', so parents[0] is the root
                    // folder's real id; navigating up to entry 0 then lists root.
                    folderStack.add(FolderEntry("root", foundFolder.parents[0]))
                    folderStack.add(FolderEntry(foundFolder.name, foundFolder.id))
                    binding.recyclerView.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    updatePathLabel()
                } else {
                    showRetrySnackbar(0)
                }
            }
        }// End of 'withContext()'
    } // End of suspend fun loadBackupFolder()

    /**
     * Drive represents a folder as a file with the folder mime type. Drive allows duplicate names,
     * so each call creates a new folder. Returns the new id, or null when the request throws an
     * IOException.
     */
    private suspend fun createFolder(folderName: String, parentId: String): String? {
        return withContext(Dispatchers.IO) {
            var folderId: String? = null
            try {
                val folderMetadata = File()
                    .setParents(listOf(parentId))
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName(folderName)
                val folder = drive.files().create(folderMetadata).execute()
                folderId = folder.id
            }
            catch (e: IOException) {
            }
            folderId
        }// End of 'withContext()'
    }



    /**
     * Must be called from a coroutine and is started on IO. Every failure path shows the retry
     * snackbar on Main and returns without touching the list.
     */
    private suspend fun loadRootFolder() {
        var foundFolderList: FileList?
        var foundFolder: File?

        // Load backup folder on start
        when(this.intent.extras?.getInt("whereFrom", 0) ?: 0) {
            0 -> {
                foundFolderList = findFolder("AABackup", "root")
                if (foundFolderList == null) {
                    withContext(Dispatchers.Main) { showRetrySnackbar(0) }
                    return
                }

                // The query already filters by name; of several matches the first, which is the
                // newest, is used.
                foundFolder = foundFolderList.files.firstOrNull {
                    it.name == "AABackup"
                }// End of 'foundFolder'

                // A successful query with no match means the folder does not exist yet, so
                // creation takes over.
                if (foundFolder == null) {
                    loadBackupFolder()
                    return
                }
                // Cleared so a retry after a failed listing does not stack duplicate entries.
                folderStack.clear()
                // The parent of a root child is root's real id, stored instead of the "root"
                // alias.
                folderStack.add(FolderEntry("root", foundFolder.parents.first()))   // root folder
                folderStack.add(FolderEntry(foundFolder.name, foundFolder.id))

                val fileList = listFiles(foundFolder.id)
                if (fileList == null) {
                    withContext(Dispatchers.Main) { showRetrySnackbar(0) }
                    return
                }

                addFilesToList(fileList, foundFolder.id)
                withContext(Dispatchers.Main) {
                    updatePathLabel()
                }// End of 'withContext()'
            }// End of '0'
            // The root entry is pushed only after listing succeeds, so a failed attempt leaves the
            // stack as it was for the retry.
            1 -> {
                val fileList = listFiles("root")
                if (fileList == null) {
                    withContext(Dispatchers.Main) { showRetrySnackbar(0) }
                    return
                }
                folderStack.add(FolderEntry("root", "root"))   // root folder
                addFilesToList(fileList, "root")
                withContext(Dispatchers.Main) {
                    updatePathLabel()
                }// End of 'withContext()'
            }// End of '1'
        }// End of 'when ...'
    }// End of suspend fun loadRootFolder()


    /* Check if folder */
    private fun isFolderMimeType(mimeType: String): Boolean {
        // A substring test, true for the Drive folder mime type
        // "application/vnd.google-apps.folder".
        return mimeType.contains("application/vnd.google-apps.folder")
    }// End of private fun isFolderMimeType(mimeType: String): Boolean


    /*
     * Open folder
     *
     * param: folderId (Google Drive folder id)
     * */
    private fun loadFolder(folderId: String) {
        // Hides the empty-state views while the folder loads; addFilesToList shows them again if
        // the folder has no entries.
        binding.lottieAnimationViewNoData.visibility = View.INVISIBLE
        binding.textViewNoData.visibility = View.INVISIBLE
        // Whenever going to another folder, the "OK" button should be disabled and its label reset
        binding.buttonOk.isEnabled = false
        binding.buttonOk.text = resources.getString(R.string.ok)
        // The listing runs on IO; addFilesToList discards it if the user has already moved to
        // another folder.
        lifecycleScope.launch(Dispatchers.IO) {
            val fileList = listFiles(folderId)
            fileList?.let {
                addFilesToList(it, folderId)
            } ?: withContext(Dispatchers.Main) {
                Snackbar.make(binding.root, R.string.err_to_open_backup_menu_title, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry) {
                        // The retry runs only while this folder is still current, so a snackbar
                        // left over from a folder the user has left does nothing.
                        if (folderStack.lastOrNull()?.id == folderId) loadFolder(folderId)
                    }
                    .show()
            }
        }
    }// End of private load folder(folderId: String)


    /**
     * With zero or one entry (nothing loaded yet, or only root) the activity finishes. Otherwise
     * it pops the top entry and loads the new top; for example [root, AABackup] pops AABackup and
     * lists root's id.
     */
    private fun navigateUp() {
        if (folderStack.size <= 1) {
            finish()
            return
        }
        // Clears the old folder's items at once so they are not shown while the parent loads.
        fileAdapter?.submitList(emptyList())
        binding.progressBar.visibility = View.VISIBLE
        folderStack.removeAt(folderStack.size - 1)
        val entry = folderStack[folderStack.size - 1]
        loadFolder(entry.id)
        // Show path
        updatePathLabel()
    }// End of private fun navigateUp()


    /*
    * For google sign in
    * */
    private fun startSignIn(selectedAccountName: String) {

        // Show progress dialog
        progressDialog.show(supportFragmentManager, null)

        // Build a GoogleSignInClient for the selected account
        val signInClient = buildSignInClient(selectedAccountName)
        // The outcome arrives in signInLauncher's callback.
        signInLauncher.launch(signInClient.signInIntent)
    }// End of private fun startSignIn(selectedAccountName: String)


    /*
     * Must be called from a coroutine
     * */
    private suspend fun listFiles(folderId: String): FileList? {
        // Lists direct children of folderId that are not trashed, folders first and then newest
        // first. Only the listed fields are fetched, including nextPageToken. Returns null on
        // IOException.
        return withContext(Dispatchers.IO) {
            var fileList: FileList? = null
            try {
                fileList = drive.files().list()
                    .setSpaces("drive")
                    .setQ("trashed = false AND '$folderId' in parents")
                    .setFields("nextPageToken, files(id, name, modifiedTime, mimeType, parents, webViewLink, thumbnailLink, folderColorRgb, quotaBytesUsed)")
                    .setOrderBy("folder, modifiedTime desc")
                    .executeAllPages()
            } catch (e: IOException) {}
            fileList
        }
    }


    /*
     * Must be called from a coroutine
     * */
    private suspend fun findFolder(folderName: String?, folderId: String): FileList? {
        // folderId is the parent to search in, not the folder being sought. A null folderName
        // matches every folder there. Only one page is fetched, through execute().
        return withContext(Dispatchers.IO) {
            var fileList: FileList? = null
            try {
                // Both values are placed inside single quotes in the query text as given.
                var query = "mimeType='application/vnd.google-apps.folder' AND trashed = false AND '$folderId' in parents"
                if (folderName != null) {
                    query += " AND name = '$folderName'"
                }
                fileList = drive.files().list()
                    .setSpaces("drive")
                    .setQ(query)
                    .setFields("nextPageToken, files(id, name, modifiedTime, parents)")
                    .setOrderBy("modifiedTime desc")
                    .execute()
            } catch (e: IOException) {}
            fileList
        }
    }




    private fun applyTheme() {
        // A stored value of 1 selects the light theme and anything else the dark one. It must run
        // before the binding is inflated.
        if (getWidgetThemeFromPrefs(this) == 1) {
            setTheme(R.style.Theme_AppTheme_DriveExplorer_Light)
        } else {
            setTheme(R.style.Theme_AppTheme_DriveExplorer_Dark)
        }
    }// End of private fun applyTheme()


    /**
     * Only command 0 has an action: it reloads the starting folder on IO. Any other value shows a
     * snackbar whose button does nothing.
     */
    private fun showRetrySnackbar(command: Int) {
        val snackbar = Snackbar.make(binding.root, R.string.err_to_open_backup_menu_title, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.retry) {
            if (command == 0) {
                lifecycleScope.launch(Dispatchers.IO) {
                    loadRootFolder()
                }
            }
        }// End of 'snackbar.setAction()'
        snackbar.show()
    }// End of private fun showRetrySnackbar()


    @SuppressLint("Range")
    private fun showAccountPopup(currentAccountName: String?) {
        val popupBinding = OverflowMenuFormBinding.inflate(LayoutInflater.from(this@DriveFileExplorerActivity))
        val popupView = popupBinding.root
        val popupWidth = 300.dpToPxInt()
        // A focusable popup, so it takes input and a touch outside dismisses it.
        val popupWindow = PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val menuItemList = arrayListOf<OverflowMenuItem>()
        var accountArray = arrayOf<String>()

        // Accounts are read from the calendar provider, so without calendar permission no popup is
        // shown at all.
        if (permissionChecker.checkCalendarPermission()) {

            val calendarCursor = contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                null, null, null, null
            )

            calendarCursor?.use { cursor ->
                while (cursor.moveToNext()) {
                    // The provider returns one row per calendar, so an account with several
                    // calendars appears more than once until the filter below.
                    val accountName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME))
                    accountArray = accountArray.plus(accountName)

                }
                // Keeps only addresses ending in "@gmail.com" and removes duplicates, keeping
                // first-seen order.
                accountArray = accountArray.filter { it.endsWith("@gmail.com") } .distinct().toTypedArray()
            }

            for (account in accountArray) {
                // The third argument is true only for the account currently in use.
                menuItemList.add(OverflowMenuItem(account, 0, account == currentAccountName))
            }

            val addAccountText = resources.getString(R.string.add_account)
            // The "add account" entry must stay last, because the click handler recognises it by
            // position size - 1.
            menuItemList.add(OverflowMenuItem(addAccountText))

            val adapter = ItemListAdapter {
                // Opens the system add-account screen limited to the "com.google" account type.
                if (it == menuItemList.size - 1) {
                    val intent = Intent(Settings.ACTION_ADD_ACCOUNT)
                    intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, arrayOf("com.google"))
                    this@DriveFileExplorerActivity.startActivity(intent)
                } else {
                    val selectedAccountName = menuItemList[it].title
                    // Picking the account already in use only closes the popup.
                    if (selectedAccountName != currentAccountName) {
                        startSignIn(selectedAccountName)
                    }
                }
                popupWindow.dismiss()
            }

            val recyclerView = popupBinding.recyclerView
            // Divider in the theme's control color
            val typedArray = obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.colorControlNormal))
            val dividerColor = typedArray.getColor(0, 0)
            typedArray.recycle()
            val divider = ColorDrawable(dividerColor)
            // Sets the divider to one dp tall, spanning the list's width.
            divider.setBounds(recyclerView.left, 0, recyclerView.right, 1.dpToPxInt())
            recyclerView.addItemDecoration(DividerItemDecoration(divider, 16.dpToPxInt()))
            recyclerView.adapter = adapter
            adapter.submitList(menuItemList)
            // Call dropdown menu
            popupWindow.showAsDropDown(binding.imageViewSwitchAccount)

        }

    }// End of private fun showAccountPopup(currentAccountName: String?)


    private fun updatePathLabel() {
        val path = StringBuilder("")
        path.append(selectedAccountName)
        val size = folderStack.count()
        for (i in 1 until size) {
            path.append("/")
            val entry = folderStack[i]
            path.append(entry.name)
        }
        binding.textViewSubtitle.text = path.toString()
    }// Enf of private fun updatePathLabel()


    /**
     * Uses the account that Google Sign-In last signed in; with none, the credential has no
     * account and selectedAccountName stays null.
     */
    private fun initDriveService() {
        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this)
        val credential = GoogleAccountCredential.usingOAuth2(this, setOf(DriveScopes.DRIVE))
        credential.selectedAccount = googleSignInAccount?.account
        drive = Drive.Builder(NetHttpTransport(), GsonFactory(), credential)
            .setApplicationName(resources.getString(R.string.app_name)).build()
        selectedAccountName = credential.selectedAccountName
    }


    /*
    * Builds the list items for the files of the current folder and shows them
    */
    private suspend fun addFilesToList(fileList: FileList, folderId: String) {

        // Summaries are built on the caller's thread (IO in every current use), and only the
        // display step switches to Main.
        val driveFileList = arrayListOf<DriveFileInfo>()

        val files = fileList.files

        files.forEach { file->
            val mimeType = file.mimeType
            // This starts as the modified time. Non-folders get ", " plus their
            // size appended, as in "<date>, 1.5MB", while folders show the date alone.
            var summary = dateFormatter.formatIsoDateTime(file.modifiedTime.toStringRfc3339())
            if (!isFolderMimeType(mimeType)) {
                // Usual file, not folder
                summary += ", " + formatFileSize(file.quotaBytesUsed.toLong())
            }
            driveFileList.add(DriveFileInfo(file, summary))
        }
        withContext(Dispatchers.Main) {
            // Compared with the folder that was listed to catch responses that arrive after the
            // user has moved on.
            val currentFolderId = folderStack[folderStack.size - 1].id  // append to current folder

            // A stale response is dropped, so a slow listing cannot overwrite the folder on
            // screen.
            if (currentFolderId != folderId) return@withContext
            showFiles(driveFileList)
            // An empty folder restarts the empty-state animation from frame 0.
            if (driveFileList.isNotEmpty()) {
                binding.lottieAnimationViewNoData.visibility = View.INVISIBLE
                binding.textViewNoData.visibility = View.INVISIBLE
            } else {
                with(binding.lottieAnimationViewNoData) {
                    progress = 0f
                    visibility = View.VISIBLE
                    playAnimation()
                }
                binding.textViewNoData.visibility = View.VISIBLE
            }
        }

    }// End of private suspend fun addFilesToList(fileList: FileList, folderId: String)





    /**
     * Hides the progress bar, logs each file and hands the list to the adapter.
     */
    private fun showFiles(list: List<DriveFileInfo>) {
        binding.progressBar.visibility = View.GONE
        list.forEach {
            val file = it.file
            Logger.logger.tag("sdhgoewithjowe").log("${file.name} mimeType: ${file.mimeType} size: ${file.getSize()} id: ${file.id}")
        }
        fileAdapter?.submitList(list)
    }// End of private fun showFiles(list: List<DriveFileInfo>)


    // This is called when folder is tapped
    fun pushFolder(folderName: String, folderId: String) {
        // Only pushes the entry; the click callback in onCreate then updates the label and loads
        // the folder.
        folderStack.add(FolderEntry(folderName, folderId))
    }





    /**
     * Order matters: theme before inflation, Drive service before loading, adapter installed
     * before loadRootFolder posts results to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(binding.root)

        // Read where this screen was opened from
        intent.extras?.let {
            whereFrom = it.getInt("whereFrom", 0)
        }


        // build a Drive service object
        initDriveService()
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        when(whereFrom) {
            0 -> {
                binding.textViewTitle.setText(R.string.Import)
            }
            1 -> {
                binding.textViewTitle.setText(R.string.select_file_to_attach)
            }
        }// End of 'when()'

        binding.textViewSubtitle.text = selectedAccountName
        binding.progressBar.visibility = View.VISIBLE
        val recyclerView = binding.recyclerView
        val layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fade_in)
        recyclerView.layoutAnimation = layoutAnimation
        recyclerView.scheduleLayoutAnimation()
        // Receives whereFrom == 1 as its first argument. Tapping a folder shows progress, pushes
        // it, refreshes the path, clears the list and loads it. The trailing lambda receives the
        // current selection.
        val driveFileAdapter = DriveFileAdapter(
            whereFrom == 1,
            folderClickCallback = { driveFile ->
                binding.progressBar.visibility = View.VISIBLE
                pushFolder(driveFile.name, driveFile.id)
                updatePathLabel()
                fileAdapter?.submitList(emptyList())
                loadFolder(driveFile.id)
            }// End of folderClickCallback,
        ) {
            fileList->
            if (fileList.isNotEmpty()) {
                // Enable "Ok" button
                binding.buttonOk.isEnabled = true
                // show number of files on the button
                if (fileList.count() > 1) {
                    // More than one selected file shows the count, for example 3 gives "OK(3)".
                    binding.buttonOk.text = recyclerView.resources.getString(R.string.ok) + "(${fileList.count()})"
                } else if (fileList.count() == 1) {
                    binding.buttonOk.text = recyclerView.resources.getString(R.string.ok)
                }
            } else {
                binding.buttonOk.isEnabled = false
                binding.buttonOk.text = recyclerView.resources.getString(R.string.ok)
            }// End of 'if (fileList.isNotEmpty())
        }// End of 'val driveFileAdapter = DriveFileAdapter()'


        binding.recyclerView.adapter = driveFileAdapter

        // Connect Drive
        lifecycleScope.launch(Dispatchers.IO) {
            loadRootFolder()
        }// End of 'lifecycleScope.launch()'

        binding.imageViewSwitchAccount.setOnClickListener {
            showAccountPopup(selectedAccountName)
        }// End of 'binding.imageViewSwitchAccount.setOnClickListener()'

        // OK button
        binding.buttonOk.setOnClickListener {
            // Import mode returns only the first selected file, and does nothing when nothing is
            // selected.
            if (whereFrom == 0) {
                val selectedFileList = fileAdapter?.selectedItems
                if (!selectedFileList.isNullOrEmpty()) {
                    val driveFile = selectedFileList.first()
                    val intent = Intent()
                        .putExtra("selectedAccountName", selectedAccountName)
                        .putExtra("selectedFileId", driveFile.id)
                        .putExtra("selectedFileTitle", driveFile.name)
                        .putExtra("selectedFileMimeType", driveFile.mimeType)
                        .putExtra("selectedFileWebViewLink", driveFile.webViewLink)
                        .putExtra("selectedFileIconLink", driveFile.iconLink)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } else if (whereFrom == 1) {
                // Attach mode always finishes with RESULT_OK; without an adapter the intent
                // carries no extras.
                val intent = Intent()
                val selectedFileList = fileAdapter?.selectedItems
                selectedFileList?.let {
                    intent.putExtra("selectedAccountName", selectedAccountName)
                    val list = arrayListOf<DriveFileInfoForDelivery>()
                    selectedFileList.forEach {
                        val driveFileInfoForDelivery = DriveFileInfoForDelivery(
                            it.id, it.name,
                            it.mimeType, it.webViewLink, it.thumbnailLink)
                        list.add(driveFileInfoForDelivery)
                    }// End of 'selectedFileList.forEach'
                    intent.putParcelableArrayListExtra("driveFileInfoForDelivery", list)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        // Close button
        binding.imageViewClose.setOnClickListener {
            finish()
        }

    } // End of override fun onCreate(savedInstanceState: Bundle?)


    /**
     * Back steps up one folder, or closes the activity at root.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    navigateUp()
                }
            }
        }// End of 'if ...'
        return false
    }


    /**
     * The toolbar's up arrow behaves like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp()
        }// End of 'if (item.itemId == android.R.id.home)'
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 with a first result of 0, which equals PERMISSION_GRANTED, reopens the
        // account popup.
        if (requestCode == 1) {
            val firstResult = grantResults.firstOrNull()
            if (firstResult  == 0) {
                showAccountPopup(selectedAccountName)
            }// End of 'if (firstResult == 0)'
        }// End of 'if (requestCode == 1)'
    }// End of override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)


    /**
     * Lets outside code ask onResume to check calendar permission once, for example after the user
     * returns from another screen.
     */
    fun setNeedsCalendarCheck(value: Boolean) {
        needsCalendarCheck = value
    }

    override fun onResume() {
        super.onResume()
        if (needsCalendarCheck) {
            // Reset before the check so it happens once per request.
            needsCalendarCheck = false
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                showAccountPopup(selectedAccountName)
            }// End of 'if ()'
        }// End of 'if (needsCalendarCheck)
    }// End of override fun onResume()

}
