/*
 * Lets the user browse folders under the app's external files directory and return the path of the
 * folder on screen. showDirectory is the single place that sets the current path, creates a
 * missing folder, lists it and rebuilds the adapter. Browsing starts in Download/AABackup under
 * that directory. The up and back controls move to the parent folder or close the screen; OK
 * returns selectedPath in the "selectedFilePath" extra.
 */
package my.fileExplorer

import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import adapter.LocalFileAdapter
import app.drive2.DriveListItem
import my.Frank.R
import java.io.File
import java.util.ArrayList
import java.util.Collections

class FileExplorerForLocal : FileExplorer() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With both arguments null and no currentPath yet, the start folder titleText is shown.
        showDirectory(null, null)
    }

    override fun onClick(v: View) {
        super.onClick(v)

        if (v.id == R.id.textViewOk) {
            val data = Intent()
            data.putExtra("selectedFilePath", selectedPath)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val path = currentPath
                if (path != null) {
                    // Home climbs to the parent until the current folder is the base directory, so
                    // it can go above the start folder. For example, from
                    // ".../files/Download/AABackup" it shows ".../files/Download".
                    if (path != subtitleText) {
                        showDirectory(null, File(path).parent)
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // The back key closes the screen at the start folder or at the base directory;
                    // elsewhere it shows the parent.
                    if (currentPath != titleText &&
                        currentPath != subtitleText) {

                        val parent = File(currentPath).parent
                        showDirectory(null, parent)

                    } else {
                        finish()
                    }
                }
            }
        }
        return false
    }

    /**
     * Runs under the activity's lock, so two listings cannot overlap. The new path is chosen in
     * this order: path when it is given, then currentPath plus "/" plus folderName, then
     * titleText. For example, currentPath ".../AABackup" with folderName "logs" gives
     * ".../AABackup/logs".
     */
    @Synchronized
    fun showDirectory(folderName: String?, path: String?) {
        binding.okButton.isEnabled = false
        val state = Environment.getExternalStorageState()
        // If storage is not mounted, nothing changes and the OK button stays disabled.
        if (Environment.MEDIA_MOUNTED == state) {
            val basePath = getExternalFilesDir(null)
            subtitleText = basePath?.absolutePath
            if (titleText == null) {
                // Environment.DIRECTORY_DOWNLOADS is "Download", so the start folder is
                // <base>/Download/AABackup; it is set once and kept for later calls.
                titleText = subtitleText + "/" + Environment.DIRECTORY_DOWNLOADS + "/AABackup"
            }

            currentPath = if (path != null) {
                path
            } else {
                if (currentPath != null) {
                    "$currentPath/$folderName"
                } else {
                    titleText
                }
            }

            // The selection is always the folder being shown, so OK returns a directory path.
            selectedPath = currentPath
            val file = File(currentPath!!)

            if (!file.exists()) {
                file.mkdirs()
                // A created folder is passed to the media scanner so other apps can see it.
                MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null, null)
            }

            val baseDir = subtitleText
            if (baseDir != null) {
                val path2 = currentPath
                if (path2 != null) {
                    getSubtitleView()?.let {
                        // Only the first occurrence of the base path is swapped for the
                        // device_storage string in the label.
                        it.text = path2.replaceFirst(
                            baseDir,
                            resources.getString(R.string.device_storage)
                        )
                    }
                }
            }

            val files = file.listFiles()
            val folderArrayList = ArrayList<DriveListItem>()
            val fileArrayList = ArrayList<DriveListItem>()

            for (uFile in files) {
                val modifiedTime = presenter!!.formatDateFromMillis(uFile.lastModified())
                if (uFile.isDirectory) {
                    val childFiles = uFile.listFiles()
                    // Folders show how many entries they contain; files get no count.
                    val count = childFiles.size.toString()
                    folderArrayList.add(DriveListItem(uFile.name, modifiedTime, true, count))
                } else {
                    fileArrayList.add(DriveListItem(uFile.name, modifiedTime, false, null))
                }
            }

            val asc = Comparator { lhs: DriveListItem, rhs: DriveListItem -> compareTitles(lhs, rhs) }
            val desc = Comparator { lhs: DriveListItem, rhs: DriveListItem -> compareTitlesReversed(lhs, rhs) }

            // Folders are sorted A to Z and files Z to A, both ignoring case, and folders come
            // first. For example, folders "b" and "A" become "A", "b", and files "a.txt" and
            // "B.txt" become "B.txt", "a.txt".
            Collections.sort(folderArrayList, asc)
            Collections.sort(fileArrayList, desc)

            folderArrayList.addAll(fileArrayList)

            val anAdapter = LocalFileAdapter(this).apply { setItems(folderArrayList) }

            // Set, not swapped: the adapter's view holders are inner classes bound to the adapter that
            // made them, so the new adapter must not reuse them from the shared pool.
            binding.recyclerView.adapter = anAdapter

            // load animation for list view and run the animation
            val controller = AnimationUtils.loadLayoutAnimation(
                binding.recyclerView.context,
                R.anim.layout_animation_fade_in
            )
            binding.recyclerView.layoutAnimation = controller
            binding.recyclerView.scheduleLayoutAnimation()
            // Every new listing leaves OK disabled and dimmed.
            updateButtonAlpha(false)
        }
    }

    private fun compareTitles(lhs: DriveListItem, rhs: DriveListItem) =
        lhs.title.compareTo(rhs.title, true)

    private fun compareTitlesReversed(lhs: DriveListItem, rhs: DriveListItem) =
        rhs.title.compareTo(lhs.title, true)
}
