/*
 * Builds a non-cancelable alert dialog saying the app cannot read the calendar. It has a Close
 * button and a tappable text that opens this app's settings screen. createDialog inflates the
 * layout, wires Close to the optional listener and fills the texts from string resources.
 * setListener may be called before or after createDialog, because the listener is read only when
 * Close is clicked.
 */
package app.calendar.permission

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.calendar3.createAppSettingsIntent
import my.Frank.R

class CannotAccessCalendarDialog(private val context: Context) {
    private val resources: Resources = context.resources
    /**
     * Pixels per dp, used to turn the 16dp padding into pixels.
     */
    private val density: Float = resources.displayMetrics.density
    /**
     * When null, a Close click only dismisses the dialog and calls nothing.
     */
    private var listener: OnCloseListener? = null

    interface OnCloseListener {
        fun onClose()
    }

    private fun onCloseClicked(di: DialogInterface, i: Int) {
        listener?.onClose()
    }

    /**
     * Starts the settings screen without dismissing the dialog.
     */
    private fun onGoToSettingsClicked(view: View) {
        context.startActivity(createAppSettingsIntent(context))
    }

    fun createDialog(): Dialog {
        val view : View =
            LayoutInflater.from(context)
                .inflate(R.layout.cannot_access_google_calendar_view, null)

        // Back presses and outside taps cannot dismiss it, so Close is the one button that ends
        // the dialog and reaches the listener.
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setNegativeButton(resources.getString(R.string.close)) { di, i -> onCloseClicked(di, i) }
            .setCancelable(false)
            .create()

        val tvCannotAccessGoogleCalendarTitle : TextView =
            view.findViewById(R.id.textViewCannotAccessGoogleCalendarTitle)
        val tvCannotAccessGoogleCalendarContent : TextView =
            view.findViewById(R.id.textViewCannotAccessGoogleCalendarContent)
        val tvGoToAppSetting : TextView =
            view.findViewById(R.id.textViewGoToAppSetting)

        view.visibility = View.VISIBLE
        (16f*density).toInt().let {
            view.setPadding(it, it, it, it)
        }

        tvCannotAccessGoogleCalendarTitle.text =
            resources.getString(R.string.cannot_access_google_calendar_title)
        // The content string takes two format arguments: the generic permission word and the
        // calendar permission's name.
        tvCannotAccessGoogleCalendarContent.text =
            resources.getString(
                R.string.cannot_access_google_calendar_content,
                resources.getString(R.string.permission),
                resources.getString(R.string.permission_name_calendar)
            )
        tvGoToAppSetting.text =
            resources.getString(R.string.go_to_app_setting)
        tvGoToAppSetting.setOnClickListener(::onGoToSettingsClicked)

        return dialog
    }

    fun setListener(listener: OnCloseListener?) {
        this.listener = listener
    }
}
