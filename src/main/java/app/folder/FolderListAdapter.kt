/*
 * Shows each folder as a row with a drag handle, an edit button and a delete button, and lets
 * ListAdapter diff new lists against the old ones. Touching the handle passes the row's holder to
 * the ItemTouchHelper stored in touchListener, so the owner must set that field before drags do
 * anything. Edit opens FolderEditDialog with the folder's id and title in its arguments. Delete
 * first counts the folder's memos by title: if there are any, it offers to move them to the
 * general folder or delete them too, otherwise it asks a plain yes/no question. After a deletion,
 * the hosting fragment is told through FolderListener if it implements that interface.
 */
package app.folder

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.FolderMemoItemBinding
import app.model.FolderItem
import my.Frank.R
import my.db.CalendarDatabase

class FolderListAdapter(private val fragment: Fragment,
                        private val fragmentManager: FragmentManager):
    ListAdapter<FolderItem, FolderListAdapter.FolderViewHolder>(object :
    DiffUtil.ItemCallback<FolderItem>() {
    /**
     * Identity includes the title, so DiffUtil treats a renamed folder as one row removed and
     * another inserted, not as one changed row.
     */
    override fun areItemsTheSame(oldItem: FolderItem, newItem: FolderItem): Boolean {
        return oldItem.id == newItem.id && oldItem.title == newItem.title
    }

    override fun areContentsTheSame(oldItem: FolderItem, newItem: FolderItem): Boolean {
        // Depends on FolderItem's equals, so only the fields it compares decide whether a row is
        // bound again.
        return oldItem == newItem
    }
}){
    // Resolved on first use and then reused, so the fragment must be attached when the first row
    // is bound.
    private val appContext: Context by lazy { fragment.requireContext() }
    private val appResources: Resources by lazy{ appContext.resources }
    // Set by the owner; while it is null, touching the drag handle starts nothing.
    var touchListener: ItemTouchHelper? = null
    inner class FolderViewHolder(private val binding: FolderMemoItemBinding): RecyclerView.ViewHolder(binding.root){
        fun bind(item: FolderItem){
            // An empty title shows a placeholder string, so the row is never blank.
            binding.textView.text = if(item.title.isEmpty()) appResources.getString(R.string.no_title_with_parentheses) else item.title
            binding.imageViewDragger.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        touchListener?.startDrag(this@FolderViewHolder)
                    }
                }

                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // runs after the drag starts.
                return@setOnTouchListener false
            }

            binding.imageViewEdit.setOnClickListener {
                val dialogFragment = FolderEditDialog()

                // send parameters to dialog fragment
                val bundle = Bundle()
                // The arguments tell the dialog that this is not an add, and which folder, by id
                // and title, to edit.
                bundle.putBoolean("isAdd", false)
                bundle.putInt("folderDd", item.id)
                bundle.putString("folderTitle", item.title)
                dialogFragment.arguments = bundle

                dialogFragment.show(fragmentManager, null)
            }

            binding.imageViewDelete.setOnClickListener {
                // Counts the memos in this folder by title and closes the cursor before any dialog
                // opens. A null database gives a count of 0, which leads to the plain
                // confirmation.
                val db = CalendarDatabase.getInstance(appContext)?.getMemosByFolderTitle(item.title, true)
                val count = db?.count?:0
                db?.close()
                if(count > 0){
                    val items = arrayOf<CharSequence>(
                        appResources.getString(R.string.move_memo_to_general),
                        appResources.getString(R.string.delete_folder_and_memo)
                    )
                    // Holds the chosen option. It starts at 0, so pressing OK without touching the
                    // list moves the memos to the general folder.
                    var checkIndex = 0
                    AlertDialog.Builder(appContext).apply {
                        setTitle(R.string.delete_folder)
                        setSingleChoiceItems(items, checkIndex) { _, which ->
                            checkIndex = which
                        }
                        setPositiveButton(R.string.ok) { _, _ ->
                            val selectedItem = items[checkIndex]
                            // The choice is matched by comparing label text with the resource
                            // string, not by index.
                            if(selectedItem == appResources.getString(R.string.move_memo_to_general)){
                                // The memos are moved, found by the folder's title, before the
                                // folder row itself is deleted by id.
                                CalendarDatabase.getInstance(appContext)?.moveMemosToGeneralFolder(item.title)
                                CalendarDatabase.getInstance(appContext)?.deleteMemoFolder(item.id)

                                Toast.makeText(appContext, R.string.folder_has_been_deleted, Toast.LENGTH_SHORT).show()
                                // Only a host that implements FolderListener reloads the list; any
                                // other host keeps showing the deleted row.
                                if(fragment is FolderListener) fragment.onFolderListChanged()
                            }
                            else if(selectedItem == appResources.getString(R.string.delete_folder_and_memo)){
                                CalendarDatabase.getInstance(appContext)?.deleteMemosByFolderTitle(item.title)
                                CalendarDatabase.getInstance(appContext)?.deleteMemoFolder(item.id)

                                Toast.makeText(appContext, R.string.folder_has_been_deleted, Toast.LENGTH_SHORT).show()
                                if(fragment is FolderListener) fragment.onFolderListChanged()
                            }
                        }
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }
                }
                else{
                    // With no memos in the folder, a yes/no confirmation is enough.
                    AlertDialog.Builder(appContext)
                        .setTitle(R.string.delete_folder)
                        .setMessage(R.string.delete_confirmation)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            CalendarDatabase.getInstance(appContext)?.deleteMemoFolder(item.id)
                            Toast.makeText(appContext, R.string.folder_has_been_deleted, Toast.LENGTH_SHORT).show()
                            if(fragment is FolderListener) fragment.onFolderListChanged()
                        }
                        .setNegativeButton(R.string.no, null)
                        .show()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = FolderMemoItemBinding.inflate(inflater, parent, false)
        return FolderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
}
