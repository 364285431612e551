package alerts

/**
 * Implemented by the activity hosting AlertsDialogFragment; called once the dialog is dismissed.
 */
interface AlertDismissListener {
    fun onDismiss()
}
