/*
 * Lists the device's calendars with their colors and lets the user toggle the "use Google calendar
 * color" setting. onViewCreated sets the switch label, then loadGoogleColorSetting reads the
 * stored switch state from SettingDatabase and builds the list. After that it attaches the click
 * listener and applies the theme and orientation styling. queryCalendars reads the Calendars
 * provider table and, for each row, makes one extra SettingDatabase query to pick the color.
 * Toggling the switch stores the new value, rebuilds the list and updates BaseCalendarActivity's
 * flag; when the host is Frank, it also marks event lines dirty and refreshes the schedule.
 */
package app.calendarsettings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.binding.CalendarColorListBinding
import app.calendar.list.CalendarListAdapter
import app.calendar3.EventLinePrefs
import calendar.model.AccountCalendarItem
import my.Frank.R
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.Frank.Frank

class CalendarSettingsFragment : Fragment(), View.OnClickListener {
    private lateinit var binding: CalendarColorListBinding

    /**
     * Returns an empty list when READ_CALENDAR is not granted or the query returns no rows.
     * Otherwise it returns one item per calendar row that has a non-null account name, in cursor
     * order.
     */
    private fun queryCalendars(): ArrayList<AccountCalendarItem> {
        val calendarList = ArrayList<AccountCalendarItem>()
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            val calUri: Uri = CalendarContract.Calendars.CONTENT_URI
            val projection = arrayOf(
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.CALENDAR_COLOR,
                    CalendarContract.Calendars.CAN_PARTIALLY_UPDATE,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.ACCOUNT_TYPE,
                    CalendarContract.Calendars.VISIBLE
            )
            // The selection keeps calendars whose owner account does not contain "holiday", and
            // those with no owner account at all. The IS NULL branch is needed because NOT LIKE on
            // a NULL value yields NULL in SQL, which would drop those rows.
            val calendarCursor = requireContext().contentResolver.query(calUri, projection, CalendarContract.Calendars.OWNER_ACCOUNT + " NOT LIKE '%holiday%' OR " + CalendarContract.Calendars.OWNER_ACCOUNT + " IS NULL", null, null)
            // The count check matters because the do-while reads the current row before it tests
            // moveToNext. On an empty cursor moveToFirst fails, and the column reads would throw.
            if (calendarCursor != null && calendarCursor.count > 0) {
                calendarCursor.moveToFirst()
                do {
                    val calendarId = calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
                    val canPartiallyUpdate = calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE))
                    val color: Int
                    // The !! throws if either getInstance or getShowCalendar yields null. That
                    // would end the whole query rather than skip the row.
                    val showCursor = SettingDatabase.getInstance(requireContext())?.getShowCalendar(calendarId)!!
                    // 本地設定的日曆色彩優先，否則使用系統日曆色彩
                    color = if (showCursor.count > 0 && !showCursor.isNull(showCursor.getColumnIndexOrThrow("calendarColor"))) showCursor.getInt(showCursor.getColumnIndexOrThrow("calendarColor")) else calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR))
                    showCursor.close()
                    val accountName = calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME))
                    // Rows without an account name are dropped after their color lookup, so they
                    // never reach the adapter.
                    if (accountName != null) {
                        val accountCalendarItem = AccountCalendarItem(
                                calendarId,
                                calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)),
                                calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)),
                                color,
                                canPartiallyUpdate,
                                accountName,
                                calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE))
                        )
                        calendarList.add(accountCalendarItem)
                    }
                } while (calendarCursor.moveToNext())
            }
            // The cursor is closed here also when it is non-null but empty.
            calendarCursor?.close()
        }
        return calendarList
    }

    // 改變日曆色彩後重載 main view
    private fun reloadMainView() {
        // Does nothing unless the fragment's context is the Frank activity. The dirty flag is set
        // before updateSchedule runs.
        if (context is Frank) {
            EventLinePrefs.isDirty = true
            (context as Frank).updateSchedule()
        }
    }

    private fun applyThemeBackground() {
        // Reads widgetTheme with a default of 1. Theme 1 paints the view above the list a fixed
        // gray, theme 0 switches both split views to dark shadow drawables, and any other value
        // keeps the layout's defaults. A null context applies nothing.
        val preference = context?.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val theme = preference?.getInt("widgetTheme", 1)
        if (theme != null) {
            if (theme == 1)
                    binding.viewTopOfRecyclerView.setBackgroundColor(Color.parseColor("#c1c1c1"))
            else if (theme == 0) {
                binding.viewSplitTopForPortrait.setBackgroundResource(R.drawable.shadow_upside_dark)
                binding.viewSplitLeftForLandscape.setBackgroundResource(R.drawable.shadow_leftside_dark)
            }
        }
    }

    private fun setupListeners() {
        binding.switchUseGoogleCalendarColor.setOnClickListener(this)
    }

    private fun loadGoogleColorSetting() {
        var isChecked = false
        val helper = SettingDatabase.getInstance(requireContext())
        val settingsCursor = helper?.getSettings()
        if (settingsCursor != null) {
            // The switch is on only when a settings row exists and its useGoogleCalendarColor is
            // 1. A null database or an empty cursor leaves it off.
            isChecked = settingsCursor.count > 0 && settingsCursor.getInt(settingsCursor.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1
            settingsCursor.close()
        }
        binding.switchUseGoogleCalendarColor.isChecked = isChecked
        // The initial list is built here, so calling this method also performs the first provider
        // query.
        updateCalendarList()
    }

    private fun updateCalendarList() {
        val context = requireContext()
        // Each call re-queries the provider and the local settings and installs a new adapter,
        // replacing the previous one.
        val calendars = queryCalendars()
        val adapter = CalendarListAdapter(context, calendars)
        binding.recyclerView.adapter = adapter
    }

    private fun setSwitchText() {
        binding.switchUseGoogleCalendarColor.text = resources.getString(R.string.use_google_calendar_color)

    }

    private fun applyOrientationLayout(newConfig: Configuration) {
        // Portrait shows the top divider, and every other orientation shows the left one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.viewSplitTopForPortrait.visibility = View.VISIBLE
            binding.viewSplitLeftForLandscape.visibility = View.GONE
        } else {
            binding.viewSplitTopForPortrait.visibility = View.GONE
            binding.viewSplitLeftForLandscape.visibility = View.VISIBLE
        }
    }


    override fun onClick(view: View) {
        if (view.id == R.id.switchUseGoogleCalendarColor) {
            // A switch has already toggled its checked state when its OnClickListener runs, so
            // this reads the new value.
            val isChecked = if (binding.switchUseGoogleCalendarColor.isChecked) 1 else 0
            val helper = SettingDatabase.getInstance(requireContext())
            // The order is: persist the value, rebuild the list, update the activity-wide flag,
            // then refresh the main view.
            helper?.setUseGoogleCalendarColor(isChecked)

            updateCalendarList()
            BaseCalendarActivity.setUseGoogleColor(isChecked == 1)
            reloadMainView()
        }
    }

    /**
     * Only called when the host activity handles configuration changes itself. Otherwise the view
     * is recreated, and onViewCreated applies the orientation layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientationLayout(newConfig)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = CalendarColorListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSwitchText()
        loadGoogleColorSetting()
        setupListeners()
        applyThemeBackground()
        applyOrientationLayout(resources.configuration)
    }


}
