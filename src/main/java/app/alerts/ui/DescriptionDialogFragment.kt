/*
 * Shows the "description" argument in a dialog with an OK button, and finishes the hosting
 * activity once the fragment is destroyed.
 */
package app.alerts.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import my.Frank.R

class DescriptionDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val description = arguments?.getString("description")

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.description)
            .setMessage(description)
            .setPositiveButton(R.string.ok, null)
            .show()

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing the dialog therefore also closes its activity.
        activity?.finish()
    }
}
