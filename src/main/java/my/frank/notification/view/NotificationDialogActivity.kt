/*
 * Lists the alarm alerts passed in the intent as a themed dialog, and on dismiss can mark the
 * matching calendar-provider alerts as dismissed before closing. onCreate reads the calendar mode
 * and applies the widget theme. It then builds the adapter and the divider decoration. The adapter
 * keeps the alerts that onClick later reads back to build the provider update. The back key is
 * kept from the default handling, and destroying the activity cancels the notification posted
 * under a fixed id.
 */
package my.frank.notification.view

import android.Manifest
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import app.alerts.ui.AlertAdapter
import app.binding.NotificationDialogBinding2
import app.calendar3.DateTextFormatter
import app.log.Logger
import my.Frank.R
import my.frank.BaseCalendarActivity
import my.frank.model.PersonAlert

class NotificationDialogActivity : BaseCalendarActivity(), View.OnClickListener {

    val binding by lazy {
        NotificationDialogBinding2.inflate(layoutInflater)
    }

    private val calendarHelper by lazy {
        DateTextFormatter(this@NotificationDialogActivity)
    }

    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Read from preferenceStore in onCreate. Only the value 1 makes dismiss write to
     * CalendarContract alerts; any other value just closes the dialog.
     */
    private var currentCalendar = 0
    /**
     * Set by applyWidgetTheme for themes 0 and 1. It stays null for any other theme, and then the
     * divider keeps the default drawable of DividerItemDecoration.
     */
    private var dividerDrawable: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the theme is in place before the window and content are
        // created.
        calendarHelper.applyDialogTheme()

        super.onCreate(savedInstanceState)

        Logger.tag(TAG).log("AlarmAlert onCreate()")

        val preferences = preferenceStore
        currentCalendar = preferences.getInt("currentCalendar", 0)

        setContentView(binding.root)

        // Must run before the DividerItemDecoration below is built, because it fills
        // dividerDrawable, which that step reads.
        applyWidgetTheme()
        updateDismissText()

        val alertAdapter = AlertAdapter(
            this@NotificationDialogActivity,
            userAlarmItems,
            currentCalendar
        ).also {
            binding.contentsRecyclerView.adapter = it
        }
        val dividerItemDecoration = DividerItemDecoration(
            this@NotificationDialogActivity,
            DividerItemDecoration.VERTICAL
        ).also {
            dividerDrawable?.apply(it::setDrawable)
        }
        binding.contentsRecyclerView.addItemDecoration(dividerItemDecoration)
        setupDismissButton()

        // API 33 adds the class-typed overload, and older versions use the untyped one. items is
        // null when the extra is missing, and it goes to setAlerts unchanged.
        val items = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableArrayListExtra("items", PersonAlert::class.java)
        } else {
            intent.getParcelableArrayListExtra("items")
        }
        Logger.tag("dghowiehwoiet").log("items size: ${items?.size}")
        alertAdapter.setAlerts(items)
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.tag("dhgoewithoweit").log("NotificationDialogActivity onDestroy()")
        // Cancels whatever notification was posted under this id each time the activity is
        // destroyed.
        notificationManager.cancel(77856784)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Back presses never reach super.onKeyDown, so the activity's default back-key
            // handling is skipped.
            KeyEvent.KEYCODE_BACK -> false
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onClick(v: View) {
        val dismiss = (v.id == R.id.buttonDismiss)
        if (dismiss) {
            val values = ContentValues()
            // Provider alerts are touched only in calendar mode 1; in every other mode dismiss
            // only finishes.
            if (currentCalendar == 1) {
                // Without WRITE_CALENDAR the provider update cannot be made, so the dialog closes
                // and leaves the alerts as they are.
                if (ContextCompat.checkSelfPermission(
                        this@NotificationDialogActivity,
                        Manifest.permission.WRITE_CALENDAR
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    finish()
                    return
                }
                // The value 2 is CalendarAlerts.STATE_DISMISSED. The state filter below matches 0
                // (scheduled) and 1 (fired).
                values.put(CalendarContract.CalendarAlerts.STATE, 2)
                val alertAdapter =
                    binding.contentsRecyclerView.adapter as? AlertAdapter
                val items = alertAdapter?.alertItems
                if (items != null) {
                    val query = StringBuilder()
                    for (item in items) {
                        // Items whose priority is "S" are left out of the update.
                        if (item.priority == "S") continue
                        // Builds an OR chain of id terms. For example, alerts 5 and 9 give "_id =
                        // 5 OR _id = 9".
                        if (query.isNotEmpty()) {
                            query.append(" OR ")
                        }
                        query.append(CalendarContract.CalendarAlerts._ID + " = " + item.alertId)
                    }
                    val queryStr = query.toString()
                    // When the list is empty or every item was skipped, the string stays empty and
                    // no update runs, so a "() AND ..." clause is never sent.
                    if (queryStr.isNotEmpty()) {
                        // The STATE condition limits the update to alerts that are still scheduled
                        // or fired, so already dismissed rows are not rewritten.
                        contentResolver.update(
                            CalendarContract.CalendarAlerts.CONTENT_URI,
                            values, "(" + query + ") AND (" + CalendarContract.CalendarAlerts.STATE + " = 0 OR " + CalendarContract.CalendarAlerts.STATE + " = 1)",
                            null
                        )
                    }
                }
            }

            // Reached on every dismiss, whether or not an update ran.
            finish()
        }
    }

    private fun applyWidgetTheme() {
        // Read straight from the "preference" file rather than through preferenceStore. A missing
        // value gives theme 1.
        val theme: Int = this@NotificationDialogActivity.getSharedPreferences(
            "preference",
            Context.MODE_PRIVATE
        ).getInt("widgetTheme", 1)

        when (theme) {
            // Theme 0 sets dark text, tints the dismiss button and uses the dark dashed divider.
            // Theme 1 sets only the text colour and the divider, so the button keeps its layout
            // tint. Other values change nothing.
            0 -> run {
                binding.titleText.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.normalText_dark,
                        null
                    )
                )
                binding.dismissButton.backgroundTintList = ContextCompat.getColorStateList(
                    this@NotificationDialogActivity,
                    R.color.primary_black
                )
                dividerDrawable = ContextCompat.getDrawable(
                    this@NotificationDialogActivity,
                    R.drawable.line_dashed_dark
                )
            }
            1 -> run {
                binding.titleText.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.normalText,
                        null
                    )
                )
                dividerDrawable =
                    ContextCompat.getDrawable(this@NotificationDialogActivity, R.drawable.line_dashed)
            }
            else -> {}
        }
    }

    private fun updateDismissText() {
        binding.dismissButton.text = resources.getString(R.string.dismiss)
    }

    private fun setupDismissButton() {
        binding.dismissButton.setOnClickListener(this@NotificationDialogActivity)
    }

    companion object {

        /**
         * Used only for the log line in onCreate.
         */
        private const val TAG = "AlarmServiceForRefreshGoogleCalendar"
    }

}
