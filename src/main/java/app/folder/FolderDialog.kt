/*
 * Shows the memo folder list in an AlertDialog and keeps it in sync with the database. loadFolders
 * reads folder rows in a coroutine into foldersData. The observer set up in onCreateDialog hands
 * each new list to both FolderListAdapter and FolderMoveCallback, so the drag logic and the
 * visible rows match. The Add button opens FolderEditDialog as a child fragment, whose save calls
 * back onFoldersChanged to reload and then post a fragment result; drag reorders post the same
 * result through the FolderMoveCallback lambda.
 */
package app.folder

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ItemTouchHelper
import app.binding.FolderMemoDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.a_2
import model.FolderItem
import my.Frank.R
import my.db.CalendarDatabase

class FolderDialog : DialogFragment(), FolderListener {

    private val foldersData = MutableLiveData<List<FolderItem>>()

    private fun attachAddListener(
        alertDialog: AlertDialog,
        folderDialog: FolderDialog,
        dialogInterface: DialogInterface,
    ) {
        // The click listener replaces the button's default handler, which would dismiss the
        // dialog, so the list stays open while a folder is added; getButton only returns the
        // button once the dialog is shown, hence the call from the show listener.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
            showAddFolderDialog(folderDialog, view)
        }
    }

    private fun showAddFolderDialog(
        folderDialog: FolderDialog,
        view: View
    ) {
        // No arguments are set, so FolderEditDialog falls back to add mode; showing it on the
        // child manager makes this dialog its parentFragment, which is how it reaches
        // onFoldersChanged.
        FolderEditDialog()
            .show(
                folderDialog.childFragmentManager,
                null
            )
    }

    private fun loadFolders(context:Context) {
        CoroutineScope(Dispatchers.b()).launch {
            val folderList = mutableListOf<FolderItem>()
            val calendarDb = CalendarDatabase.getInstance(context)
            val allFolders = calendarDb?.getAllMemoFolders()

            allFolders?.let {
                if (it.count > 0) {
                    // The loop reads a row before advancing, so it relies on getAllMemoFolders
                    // returning a cursor already on its first row; with a null database or zero
                    // rows the list stays empty and the empty list is still handed on.
                    do {
                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                        val title = it.getString(it.getColumnIndexOrThrow("title"))
                        val sequence = it.getInt(it.getColumnIndexOrThrow("sequence"))
                        folderList.add(
                            FolderItem(
                                id,
                                title,
                                sequence
                            )
                        )
                    } while (it.moveToNext())
                }
                it.close()
            }

            foldersData.m(folderList)
        }
    }
    fun notifyFolderEdited() {
        a_2.a.c("sdhgoiewhwoithw").a("notifyFolderEditedToParent()")
        val result = Bundle().apply { putBoolean("folderEdited", true) }
        // A listener for requestKeyFolderMemo on the same FragmentManager gets the flag after
        // adds, renames and drag reorders alike.
        setFragmentResult("requestKeyFolderMemo", result)
    }
    override fun onFoldersChanged() {
        loadFolders(requireContext())      // 최신 폴더 다시 로드
        notifyFolderEdited()
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = FolderMemoDialogBinding.inflate(layoutInflater)

        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.folder))
            .setView(binding.root)
            .setPositiveButton(R.string.add, null)
            .setNegativeButton(R.string.close, null)
            .create()



        alertDialog.window?.setGravity(Gravity.CENTER)
        val adapter = FolderListAdapter(
            this,
            childFragmentManager
        )

        binding.recyclerView.setAdapter(adapter)


        val itemTouchHelperCallback = FolderMoveCallback(requireContext()) {
            notifyFolderEdited()
        }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        adapter.setTouchListener(itemTouchHelper)

        loadFolders(requireContext())

        // 데이터 감시
        foldersData.observe(this) { list ->
            binding.noFolderScroll.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

            adapter.submitList(list)
            itemTouchHelperCallback.setItems(list)
        }

        alertDialog.setOnShowListener { dialogInterface ->
            attachAddListener(alertDialog, this, dialogInterface)
        }

        return alertDialog
    }
}
