/*
 * Builds an alert dialog, titled with the attachments string, that lists the AttachFileInfo
 * entries passed in the arguments under the key attachFileInfos. Its Close button only dismisses
 * the dialog. The view binding is held in a field from dialog creation until onDestroy clears it.
 */
package app.dorrofen

import android.app.AlertDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecyclerDialogBinding
import my.Frank.R
import my.frank.schedule.edit.model.AttachFileInfo

class AttachmentsDialogFragment : DialogFragment() {

    companion object

    private var binding: RecyclerDialogBinding? = null
        get() = field
        set(value) { field = value }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding  = RecyclerDialogBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.attachments)
            .setView(binding!!.root)
            .setNegativeButton(R.string.close, null)
            .create()

                
                val recyclerView:RecyclerView = binding!!.recyclerView
                
        val adapter = AttachmentAdapter(requireContext())
        recyclerView.adapter = adapter

        // API 33 and later use the typed lookup, and older releases use the untyped one. A missing
        // key yields null.
        val attachFileInfos:List<AttachFileInfo>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelableArrayList("attachFileInfos",AttachFileInfo::class.java)
        } else {
            arguments?.getParcelableArrayList("attachFileInfos")
        }

        // With no arguments the adapter never receives a list and stays empty. A null list from a
        // missing key is still submitted and shows as empty.
        if (arguments != null) {
            adapter.submitList(attachFileInfos)
        }    

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }
}
