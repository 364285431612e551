package my.memo.folder

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import calendar.model.FolderMemoItems
import com.woxthebox.draglistview.DragItemAdapter
import my.Frank.R
import my.db.CalendarDatabase

/**
 * The folder rows of DialogFolderMemo. A tap on a row shows or hides its edit and delete buttons;
 * edit renames the folder, delete removes it and moves its memos to the general folder or deletes
 * them. After a change the dialog rebuilds its list.
 */
class ItemAdapterForFolderMemo(
    private val activity: DialogFolderMemo,
    items: ArrayList<Pair<Long, FolderMemoItems>>,
    private val layoutId: Int,
    private val grabHandleId: Int,
    private val dragOnLongPress: Boolean
) : DragItemAdapter<Pair<Long, FolderMemoItems>, ItemAdapterForFolderMemo.FolderViewHolder>() {

    private val folderItems = items

    init {
        setHasStableIds(true)
        setItemList(items)
    }

    /** The rows in their current (dragged) order. */
    fun getFolderItems(): ArrayList<Pair<Long, FolderMemoItems>> = folderItems

    override fun getUniqueItemId(position: Int): Long = folderItems[position].first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder =
        FolderViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val folder = folderItems[position].second
        // An empty title is shown as the "no title" label.
        holder.title.text = if (folder.title.isEmpty()) activity.resources.getString(R.string.no_title_with_parentheses) else folder.title
        holder.buttons.visibility = if (folder.isExpanded) View.VISIBLE else View.GONE
        holder.buttonEdit.text = activity.resources.getString(R.string.edit)
        holder.buttonDelete.text = activity.resources.getString(R.string.delete)
    }

    private fun renameFolder(folder: FolderMemoItems) {
        val promptsView = LayoutInflater.from(activity).inflate(R.layout.add_memo_folder, null) as LinearLayout
        val editText = promptsView.findViewById<EditText>(R.id.editText)
        editText.hint = activity.resources.getString(R.string.folder_name)
        editText.setText(folder.title)
        editText.selectAll()
        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(activity.resources.getString(R.string.edit_folder))
            .setView(promptsView)
            .setPositiveButton(activity.resources.getString(R.string.ok), null)
            .setNegativeButton(activity.resources.getString(R.string.cancel), null)
            .create()
        alertDialog.show()
        // Attached after show() so that a clashing name keeps the dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val newTitle = editText.text.toString()
            val db = CalendarDatabase.getInstance(activity) ?: return@setOnClickListener
            val exists = db.getMemoFolderByTitle(newTitle)?.use { it.count > 0 } ?: false
            // Keeping the folder's own title is allowed; the general folder's name and another
            // folder's title are taken.
            if ((exists && newTitle != folder.title) || newTitle == activity.resources.getString(R.string.general)) {
                Toast.makeText(activity, activity.resources.getString(R.string.there_is_a_folder_of_the_same_name), Toast.LENGTH_SHORT).show()
            } else {
                db.updateMemoFolderTitle(folder.id, newTitle)
                Toast.makeText(activity, activity.resources.getString(R.string.folder_has_been_edited), Toast.LENGTH_SHORT).show()
                activity.reloadFolders()
                alertDialog.dismiss()
            }
        }
    }

    private fun deleteFolder(folder: FolderMemoItems) {
        val db = CalendarDatabase.getInstance(activity) ?: return
        val count = db.getMemosByFolderTitle(folder.title, true)?.use { it.count } ?: 0
        if (count > 0) {
            // A folder that holds memos asks what to do with them; the first choice, moving them
            // to the general folder, is preselected.
            val choices = arrayOf<CharSequence>(
                activity.resources.getString(R.string.move_memo_to_general),
                activity.resources.getString(R.string.delete_folder_and_memo)
            )
            var checkIndex = 0
            AlertDialog.Builder(activity)
                .setTitle(R.string.delete_folder)
                .setSingleChoiceItems(choices, checkIndex) { _, which -> checkIndex = which }
                .setPositiveButton(R.string.ok) { _, _ ->
                    if (checkIndex == 0) {
                        db.moveMemosToGeneralFolder(folder.title)
                    } else {
                        db.deleteMemosByFolderTitle(folder.title)
                    }
                    db.deleteMemoFolder(folder.id)
                    Toast.makeText(activity, R.string.folder_has_been_deleted, Toast.LENGTH_SHORT).show()
                    activity.reloadFolders()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        } else {
            AlertDialog.Builder(activity)
                .setTitle(R.string.delete_folder)
                .setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.yes) { _, _ ->
                    db.deleteMemoFolder(folder.id)
                    Toast.makeText(activity, R.string.folder_has_been_deleted, Toast.LENGTH_SHORT).show()
                    activity.reloadFolders()
                }
                .setNegativeButton(R.string.no, null)
                .show()
        }
    }

    inner class FolderViewHolder(itemView: View) : DragItemAdapter.ViewHolder(itemView, grabHandleId, dragOnLongPress) {
        val title: TextView = itemView.findViewById(R.id.textViewTitle)
        val buttons: LinearLayout = itemView.findViewById(R.id.LinearLayoutButtons)
        val buttonEdit: Button = itemView.findViewById(R.id.buttonEdit)
        val buttonDelete: Button = itemView.findViewById(R.id.buttonDelete)

        init {
            itemView.setOnClickListener {
                val folder = folderItems[bindingAdapterPosition].second
                folder.isExpanded = !folder.isExpanded
                notifyItemChanged(bindingAdapterPosition)
            }
            buttonEdit.setOnClickListener { renameFolder(folderItems[bindingAdapterPosition].second) }
            buttonDelete.setOnClickListener { deleteFolder(folderItems[bindingAdapterPosition].second) }
            // The row is the grab view, dragged on a long press; a touch on the swap icon starts
            // the same drag at once.
            itemView.findViewById<View>(R.id.imageViewSwap).setOnTouchListener { _, event ->
                event.action == MotionEvent.ACTION_DOWN && itemView.performLongClick()
            }
        }

        override fun onItemLongClicked(view: View): Boolean = true
    }
}
