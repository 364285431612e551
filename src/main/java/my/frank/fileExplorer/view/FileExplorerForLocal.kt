/*
 * Browses folders under the app's external files directory and hands the chosen folder path back
 * to the caller. loadDirectory is the single navigation step: onCreate opens the backup folder,
 * while back and home move to the parent. Each call rebuilds the adapter's list from the file
 * system. The inherited currentPath and selectedPath carry state between calls, and an OK click
 * packs selectedPath into the result intent.
 */
package my.frank.fileExplorer.view

import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController

import app.drive2.DriveListItem

import java.io.File
import java.util.Collections
import java.util.Comparator

import my.Frank.R

import adapter.LocalFileAdapter

class FileExplorerForLocal: FileExplorer() {

    private fun getListAdapter(): LocalFileAdapter? {
        // The safe cast yields null if no adapter is set or it is another type, and callers then
        // skip the list update.
        return this.binding.recyclerView.getAdapter() as? LocalFileAdapter
    }

    /**
     * The adapter and layout animation are installed before the first loadDirectory, so the first
     * listing already has an adapter to fill.
     */
    public override fun onCreate(bundle: Bundle?) = super.onCreate(bundle).also {
        val localFileAdapter = LocalFileAdapter(this)
        this.binding .recyclerView.setAdapter(localFileAdapter)
        val layoutAnimation: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fade_in)
        this.binding.recyclerView.setLayoutAnimation(layoutAnimation)
        this.binding.recyclerView.scheduleLayoutAnimation()
        // Both arguments are null and currentPath is still unset, so this opens the backup folder.
        loadDirectory(null, null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen at the backup or root folder; anywhere else it moves up one
            // level. For example, a path ending in /AABackup/a goes to the path ending in
            // /AABackup.
            if (currentPath == getBackupPath() || currentPath == getRootPath()) {
                finish()
            } else {
                loadDirectory(null, File(currentPath).getParent())
            }
        }
        return false
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {

        if (menuItem.getItemId() == android.R.id.home) {
            // Home closes the screen when nothing is loaded or the root is shown. Unlike back, it
            // does not stop at the backup folder.
            if (currentPath != null) {
                if (currentPath != getRootPath()) {
                    loadDirectory(null, File(this.currentPath).getParent())
                } else {
                    finish()
                }
            } else finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Returns the current folder under the selectedFilePath extra with RESULT_OK. The base
        // onClick has already run before this check.
        if (v.getId() == R.id.textViewOk) {
            val intent = Intent()
            intent.putExtra("selectedFilePath", this.selectedPath)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Synchronized on the activity, so overlapping calls cannot interleave their updates to the
     * shared paths and the adapter. The progress bar is shown here and hidden at the end, even
     * when storage is not mounted.
     */
    @Synchronized
    fun loadDirectory(folderName: String?, targetPath: String?) {
        this.binding.progressBar.setVisibility(View.VISIBLE)
        this.binding.okButton.setEnabled(false)
        // Nothing is listed or changed unless external storage is mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            setRootPath(this.getExternalFilesDir(null)?.getAbsolutePath())
            // The backup path is derived only once from the root, as root plus /Download/AABackup,
            // and is kept on later calls.
            if (getBackupPath() == null) {
                setBackupPath(getRootPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/AABackup")
            }
            // An explicit target wins; otherwise folderName is appended to the current path;
            // otherwise the backup folder is used.
            if (targetPath != null) {
                currentPath = targetPath
            } else if (currentPath != null) {
                currentPath = currentPath + "/" + folderName
            } else {
                currentPath = getBackupPath()
            }
            // The folder being shown is also the selection returned by OK.
            selectedPath = currentPath
            val file = File(currentPath!!)
            // A missing folder is created along with its parents, then passed to the media
            // scanner.
            if (!file.exists()) {
                file.mkdirs()
                MediaScannerConnection.scanFile(this, arrayOf<String>(file.toString()), null, null as MediaScannerConnection.OnScanCompletedListener?)
            }
            if (getRootPath() != null && currentPath != null) {
                getSubtitleView()?.let { textView ->
                    // Show the path with the root part replaced by the device storage label
                    textView.setText(
                        Regex(getRootPath()!!).replace(
                            currentPath!!, resources.getString(
                                R.string.device_storage
                            )
                        )
                    )
                }
            }
            val folders = arrayListOf<DriveListItem>()
            val files = arrayListOf<DriveListItem>()
            // If listFiles returns null, the adapter keeps its previous items and the icon alpha
            // is left unchanged.
            file.listFiles()?.let {
                for (child in it) {
                    val modifiedDate = this.presenter.formatDateFromMillis(child.lastModified())
                    if (child.isDirectory()) {
                        val children: Array<File>? = child.listFiles()
                        // Folders carry their child count as text, or "0" when their own listing
                        // returns null; files carry null instead.
                        folders.add(DriveListItem(child.getName(), modifiedDate, true, (if (children != null) children.size else 0).toString()))
                    } else {
                        files.add(DriveListItem(child.getName(), modifiedDate, false, null))
                    }
                }
                val compareNamesAscending =
                    Comparator<DriveListItem> { first: DriveListItem, second: DriveListItem -> compareNamesAscending(first, second) }
                val compareNamesDescending =
                    Comparator<DriveListItem> { first: DriveListItem, second: DriveListItem -> compareNamesDescending(first, second) }
                // Folders sorted by name ascending, followed by files sorted by name descending
                Collections.sort(folders, compareNamesAscending)
                Collections.sort(files, compareNamesDescending)
                // Files are appended after the folders, so the folders list becomes the full list
                // given to the adapter.
                folders.addAll(files)
                getListAdapter()?.setItems(folders)
                updateIconAlpha(false)
            }
        }
        this.binding.progressBar.setVisibility(View.GONE)
    }

    companion object {
        private fun compareNamesAscending(item: DriveListItem, other: DriveListItem): Int {
            // Case-insensitive comparison by title.
            return item.getTitle().compareTo(other.getTitle(), true)
        }

        private fun compareNamesDescending(item: DriveListItem, other: DriveListItem): Int {
            // The arguments are swapped to reverse the order, so "b" sorts before "a".
            return other.getTitle().compareTo(item.getTitle(), true)
        }
    }
}
