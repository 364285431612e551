/*
 * Shows the inflated saving layout in a non-cancelable dialog on a transparent window. Touches
 * outside and the back key do not close it, and a dismiss asked for before the dialog is showing
 * runs later from onStart.
 */
package app.inputform

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.SavingDialogBinding

class BlockingDialogFragment : DialogFragment() {

    private var dismissCallback: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dismissCallback?.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissCallback = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = SavingDialogBinding.inflate(layoutInflater)
        return AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setCancelable(false)
            .create().also {
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
    }

    override fun onResume() {
        super.onResume()
        // Returns true only for the release of the back key, which marks that event as handled.
        dialog?.setOnKeyListener { _, keyCode, event ->
            isBackKeyUp(keyCode, event)
        }
    }

    /**
     * When the dialog is not showing yet, the dismissal is stored for the next onStart to run
     * once, and the field is then cleared; onDestroy drops it if it never ran.
     */
    override fun dismiss() {
        if (dialog?.isShowing == true) {
            super.dismissAllowingStateLoss()
        } else {
            dismissCallback = {
                super.dismissAllowingStateLoss()
                dismissCallback = null
            }
        }
    }

    // true when the back key is released (consumed)
    private fun isBackKeyUp(keyCode: Int, event: KeyEvent): Boolean
            = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
}
