package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import my.Frank.R
import my.frank.lock.LockScreenFragment

/**
 * The app lock's password prompt, shown by LockScreenFragment in its child fragment manager. The
 * entry is compared with the password the lock settings store as "password" in the "preference"
 * file. A match dismisses the prompt and lets the parent open the main screen; a wrong entry only
 * shows a toast; quit finishes the activity.
 */
class PasswordInputDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps do nothing; only OK and quit leave the prompt.
        isCancelable = false
        val passwordInput = EditText(requireContext()).apply {
            id = R.id.editTextLockPassword
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.input_password)
            .setView(passwordInput)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.quit) { _, _ -> activity?.finish() }
            .create()
        // The positive button is rebound once shown, so a wrong password leaves the prompt open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                checkPassword(passwordInput.text.toString())
            }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The prompt is sized to its content in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun checkPassword(input: String) {
        val prefs = requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
        if (input.isEmpty()) {
            Toast.makeText(requireContext(), R.string.password_did_not_input, Toast.LENGTH_SHORT).show()
        } else if (input == prefs.getString("password", null)) {
            val lockScreen = parentFragment as? LockScreenFragment
            dismiss()
            lockScreen?.showLauncher()
        } else {
            Toast.makeText(requireContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show()
        }
    }
}
