/*
 * Adds a memo folder or renames one, depending on its arguments. onCreateDialog reads isAdd and,
 * for edits, folderTitle, then builds the dialog and prepares the text field. The OK button's
 * listener is attached on show and runs saveFolder, which checks for duplicate titles and writes
 * to CalendarDatabase. On success closeAndNotify hides the keyboard, tells the parent
 * FolderListener and dismisses; on a duplicate only a toast appears and the dialog stays open.
 */
package app.folder

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.binding.EditFolderMemoBinding
import app.calendar3.hideKeyboard
import kotlin.jvm.internal.Ref
import my.Frank.R
import my.db.CalendarDatabase
import my.db.SettingDatabase

class FolderEditDialog : DialogFragment() {


    companion object {
    }

    /**
     * A title counts as taken when any folder row has it or when it equals the localized
     * general-folder name, so that name is always rejected; a null database counts as zero rows.
     */
    private fun folderExists(title: String): Boolean {
        val calendarDb = CalendarDatabase.getInstance(requireContext())
        val cursor = calendarDb?.getMemoFolderByTitle(title)
        val exists = (cursor?.count ?: 0) > 0
        cursor?.close()

        return exists || title == this.resources.getString(R.string.general)
    }

    private fun hideKeyboard(fragment: FolderEditDialog, binding: EditFolderMemoBinding, dialog: DialogInterface, which: Int) {
        hideKeyboard(fragment.requireContext(), binding.editText)
    }


    private fun attachConfirmListener(
        alertDialog: AlertDialog,
        binding: EditFolderMemoBinding,
        isAdd: Boolean,
        fragment: FolderEditDialog,     // ← Fragment 전체를 넘김
        oldFolderTitle: Ref.ObjectRef<String?>,
        dialogInterface: DialogInterface
    ) {
        // Overriding the OK button after show keeps the dialog open when a title is rejected,
        // since AlertDialog's default handler would dismiss it on any click.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
            saveFolder(binding,isAdd, fragment, oldFolderTitle, view)
        }
    }

    private fun saveFolder(binding: EditFolderMemoBinding, isAdd:Boolean, fragment: FolderEditDialog, oldFolderTitle: Ref.ObjectRef<String?>, view: View) {
        val trimmedTitle = binding.editText.text.toString().trim()

        if (isAdd) {
            if (!fragment.folderExists(trimmedTitle)) {
                val calendarDb = CalendarDatabase.getInstance(fragment.requireContext())
                val allFolders = calendarDb?.getAllMemoFolders()
                // New folders go to the end: with three existing folders the sequence is 4; use
                // closes the counting cursor.
                val sequenceNum = (allFolders?.use { it.count } ?: 0) + 1

                CalendarDatabase.getInstance(fragment.requireContext())?.insertMemoFolder(trimmedTitle, sequenceNum)

                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getString(R.string.folder_has_been_added),
                    Toast.LENGTH_SHORT
                ).show()

                fragment.closeAndNotify(binding)

            } else {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getString(R.string.there_is_a_folder_of_the_same_name),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // A missing folderDd argument gives -1 as the row id passed to the update.
            val folderDd = fragment.arguments?.getInt("folderDd") ?: -1
            // Keeping the old title is allowed: renaming "Work" to "Work " trims to "Work",
            // matches oldFolderTitle and falls through to the update, while a title held by
            // another folder, or the general name, only shows a toast.
            if (fragment.folderExists(trimmedTitle) && (oldFolderTitle.element != trimmedTitle)) {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getString(R.string.there_is_a_folder_of_the_same_name),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                CalendarDatabase
                    .getInstance(fragment.requireContext())
                    ?.updateMemoFolderTitle(folderDd, trimmedTitle)

                Toast.makeText(
                    fragment.requireContext(),
                    fragment.resources.getString(R.string.folder_has_been_edited),
                    Toast.LENGTH_SHORT
                ).show()
                fragment.closeAndNotify(binding)
            }
        }
    }
    private fun closeAndNotify(binding: EditFolderMemoBinding) {

        hideKeyboard(requireContext(), binding.editText)
        (parentFragment as? FolderListener)?.onFoldersChanged()
        dialog?.dismiss()
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = EditFolderMemoBinding.inflate(layoutInflater)

        // With no arguments at all this is add mode; with arguments lacking isAdd,
        // Bundle.getBoolean returns false and the dialog opens in edit mode.
        val isAdd = arguments?.getBoolean("isAdd") ?: true
        val oldFolderTitle = Ref.ObjectRef<String?>() // will be assigned below when editing

        val titleRes = if (isAdd) {
            R.string.add_folder
        } else {
            oldFolderTitle.element = arguments?.getString("folderTitle")
            R.string.edit_folder
        }

        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setView(binding.root)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel) { dialog, which ->
                hideKeyboard(this,binding, dialog, which)

            }
            .create()

        // gravity 설정
        alertDialog.window?.setGravity(Gravity.CENTER)

        // 키보드 자동 팝업 여부 판단
        val dbHelper = SettingDatabase.openInstance(requireContext())
        // An empty settings table, or a missing database or cursor, means the keyboard pops up;
        // otherwise the flag is read from the cursor's current row, which is expected to be its
        // first.
        val autoPopup = dbHelper?.settings?.use { cursor ->
            cursor.count <= 0 || cursor.getInt(
                cursor.getColumnIndexOrThrow("autoPopupWhenOpenAddOrSearchActivity")
            ) == 1
        } ?: true

        if (autoPopup) {
            alertDialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )
        }

        // edittext 설정

        val editText = binding.editText
        // Hint animation is off while the text is set, so a prefilled title puts the hint straight
        // into its floating place without animating; in add mode the title is null and the field
        // stays empty.
        binding.textInputLayout.isHintAnimationEnabled = false
        editText.setText(oldFolderTitle.element)
        editText.requestFocus()
        // Selecting all lets the first keystroke replace the old title.
        editText.selectAll()
        binding.textInputLayout.isHintAnimationEnabled = true

        alertDialog.setOnShowListener { dialogInterface ->
            attachConfirmListener(
                alertDialog,
                binding,
                isAdd,
                this,
                oldFolderTitle,
                dialogInterface
            )
        }

        return alertDialog
    }

}
