/*
 * Shows one day per page in a swipeable pager inside a full-screen activity, with the day's date,
 * weekday and, in Korean locale, lunar date in the toolbar. Every page's date is pivotDate plus
 * (page index − 125000) days, so jumping to a date from the picker or the today menu item moves
 * pivotDate instead of the pager, then refills the current page's fragment. minLoadedPage and
 * maxLoadedPage record which neighbouring pages already show the right day: scrolling fills the
 * next page early, and selecting a page updates the header and menu. The add button opens an edit
 * screen for a result, and a successful result reloads the page and marks the result to return as
 * OK.
 */
package my.frank.schedule.day

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.rey.material.app.DialogFragment
import my.frank.pickers.DatePickerDialogMaterial
import daypager.DayPagerAdapter
import app.calendar3.ThemeColors
import app.calendar3.DateTextFormatter
import app.calendar3.getCurrentLocale
import app.calendar3.showItemsDialog
import app.events.DayInfo
import app.schedule.model.LunarCalendar
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.AddTaskMaterial
import my.frank.BaseCalendarActivity
import my.lab.AddScheduleForGoogleCalendarLab
import my.frank.pager.InfiniteViewPager
import util.ToolbarViews
import java.util.Calendar

class ScheduleDailyDialog : BaseCalendarActivity(), View.OnClickListener {
    /**
     * Lazily created from this activity; it supplies date labels, weekday names, pager fragment
     * tags and the dialog theme call made at the start of onCreate.
     */
    val repository by lazy { DateTextFormatter(this) }
    /**
     * Assigned in onCreate after setContentView; showDatePicker reads its dialogTheme, so the
     * picker must not open before onCreate ends.
     */
    private lateinit var pageBinding: ThemeColors
    var enabled = true
    private lateinit var viewPager: InfiniteViewPager
    private lateinit var pagerAdapter: DayPagerAdapter
    private lateinit var addButton: TextView
    private lateinit var closeButton: TextView
    /**
     * The date shown by page 125000. It starts as now and is reset in onCreate from the
     * savedTaskDate extra. Any page's date is a clone of it shifted by (page − 125000) days.
     */
    val pivotDate: Calendar by lazy { Calendar.getInstance() }
    private var savedTaskDate: String? = null
    /**
     * Index of the selected pager page, updated in onPageSelected. It starts at 125000, so the
     * first page shows pivotDate itself.
     */
    var currentPage = 125000

    /**
     * Lowest and highest page indices whose fragments already show the date that matches
     * pivotDate. resetPageBounds collapses both to currentPage whenever pivotDate changes.
     */
    var minLoadedPage = 125000
    var maxLoadedPage = 125000
    private var todayIcon: Drawable? = null
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null

    /**
     * Picks which add screen the add button opens. It is read from the "currentCalendar" intent
     * extra at the end of onCreate; 0 is the default.
     */
    private var addTarget = 0

    /**
     * Needs bindViews to have run first. It installs the toolbar as the action bar, then labels it
     * with the current page's date, for example pivot 2024-05-10 on page 125002 gives 2024-05-12.
     */
    private fun setupToolbar() {
        if (toolbar == null) toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (actionBar == null) actionBar = supportActionBar

        val calendar = pivotDate.clone() as Calendar
        calendar.add(Calendar.DATE, currentPage - 125000)
        updateHeader(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE)
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateHeader(year: Int, month: Int, date: Int) {
        // set Year & Month label
        actionBar?.title = repository.formatDate(year, month + 1, date)

        // Only the first two letters of the locale string decide the mode: "ko_KR" gives "ko" and
        // pickerMode 4, any other locale gives 0. The same value is handed to the date picker.
        val localeLang = getCurrentLocale(resources).toString().substring(0, 2)
        val isKorean = localeLang == "ko"
        val pickerMode = if (isKorean) 4 else 0

        // set DayOfWeek & lunar label
        val calendar = Calendar.getInstance()
        calendar.set(year, month, date)
        // Uses the non-null assertion, so setupToolbar must have set actionBar before this runs.
        actionBar!!.subtitle = repository.weekdayNameByIndex(
            calendar[Calendar.DAY_OF_WEEK]
        )

        val lunar = ToolbarViews.subtitleView(toolbar)
        // The toolbar's subtitle view is overwritten with the weekday again, so that in Korean
        // locale the lunar date can be added after a comma, for example "weekday, lunar date".
        lunar.text =
            repository.weekdayNameByIndex(calendar[Calendar.DAY_OF_WEEK])

        if (pickerMode == 4) {
            val lunarDate = LunarCalendar.fromSolarYmd(year, month + 1, date)
            lunar.text = lunar.text.toString() + ", " + repository.formatDate(lunarDate.year, lunarDate.month, lunarDate.day)
        }

        // The listener is replaced on every header update, so the picker always opens on the date
        // that is shown now.
        toolbar!!.setOnClickListener { showDatePicker(year, month, date, pickerMode, it) }
    }

    private fun showDatePicker(y: Int, m: Int, d: Int, pickerMode: Int, v: View) {
        val fm = this@ScheduleDailyDialog.supportFragmentManager
        val baseTheme = pageBinding.dialogTheme

        // The picker starts at the shown date and uses the same mode as the header.
        val builder = object : DatePickerDialogMaterial.Builder(baseTheme, y, m, d, pickerMode, false) {
            // Turns the picked date into a Gregorian date. It then shifts pivotDate so that the
            // current page, without moving the pager, shows that date, and reloads that page's
            // fragment and the header.
            override fun onPositiveActionClicked(dialogFragment: DialogFragment) {
                val datePicker = dialogFragment.dialog
                val date = (datePicker as DatePickerDialogMaterial).getCurrentDate()
                val isLeap = date.isLeapMonth

                val gYear: Int
                val gMonth: Int
                val gDate: Int

                if (datePicker.pickerMode != 3) {
                    gYear = date.year
                    gMonth = date.month
                    gDate = date.day
                } else { // convert to Gregorian Calendar
                    val cal = LunarCalendar()
                    val iso = cal.toSolarString(date.year, date.month + 1, date.day, isLeap)
                    // toSolarString returns "year-month-day" with a one-based month, so the middle
                    // part is reduced by one to fit Calendar.
                    val result = iso.split("-").toTypedArray()
                    gYear = result[0].toInt()
                    gMonth = result[1].toInt() - 1
                    gDate = result[2].toInt()
                }

                val calendar = Calendar.getInstance()
                calendar.set(gYear, gMonth, gDate)

                // Looks up the fragment of the visible page through the pager tag for currentPage.
                // The later non-null assertion throws if that fragment is not attached.
                val adapter =
                    (this@ScheduleDailyDialog.supportFragmentManager.findFragmentByTag(
                        repository.viewPagerTag(
                            R.id.infiniteViewPager,
                            currentPage
                        )
                    ) as DayInfo?)

                setPivotDate(calendar)
                adapter!!.showDate(calendar)
                // Loading runs in the fragment's own lifecycle scope, so it ends when that
                // fragment is destroyed.
                adapter.lifecycleScope.launch { adapter.loadEvents() }
                updateHeader(gYear, gMonth, gDate)
                super.onPositiveActionClicked(dialogFragment)
            }

            override fun onNegativeActionClicked(dialogFragment: DialogFragment) {
                super.onNegativeActionClicked(dialogFragment)
            }
        }

        builder.positiveAction(resources.getString(R.string.ok))
            .negativeAction(resources.getString(R.string.cancel))

        val dialog = DialogFragment.newInstance(builder)

        dialog.show(fm, null)
    }

    /**
     * Rebuilds the toolbar menu from scratch for the shown day; clearing first keeps items from
     * being added twice when pages change.
     */
    private fun updateMenu(year: Int, month: Int, date: Int) {
        val VALUE_TODAY = 3

        val today = Calendar.getInstance()
        toolbar!!.menu.clear()
        Logger.log("$year-${month + 1}-$date")

        // check whether current page is today
        if (!(today[Calendar.YEAR] == year) ||
            !(today[Calendar.MONTH] == month) ||
            !(today[Calendar.DAY_OF_MONTH] == date)
        ) {
            Logger.log("another")
            val todayMenuItem = toolbar!!.menu.add(0, VALUE_TODAY, 0, "Go to today")
            todayMenuItem.setIcon(todayIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        } else {
            // remove on today page
            toolbar!!.menu.removeItem(VALUE_TODAY)
        }

        // The "showDeleteAllButton" preference defaults to true, so the delete-all overflow item
        // (id 1) appears unless it was turned off.
        val currentTheme =
            this.getSharedPreferences("preference", MODE_PRIVATE).getBoolean("showDeleteAllButton", true)
        if (currentTheme) {
            val deleteAllMenuItem = toolbar!!.menu.add(0, 1, 0, R.string.delete_all)
            deleteAllMenuItem.setIcon(R.drawable.trashcan).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    /**
     * Called after pivotDate changes or a page reloads, so that only the current page counts as up
     * to date. Neighbours get refilled when the user scrolls toward them.
     */
    fun resetPageBounds() {
        minLoadedPage = currentPage
        maxLoadedPage = minLoadedPage
    }

    /**
     * Returns without doing anything if the current page's fragment is not found. Otherwise it
     * shows the fragment's progress bar, reloads events on a background dispatcher, and hides the
     * bar on the main thread afterwards.
     */
    fun refreshCurrentPage() {
        val fragment = supportFragmentManager.findFragmentByTag(
            repository.viewPagerTag(
                R.id.infiniteViewPager,
                currentPage
            )
        ) as DayInfo? ?: return

        // show progressbar
        fragment.binding?.progressBarLoading?.visibility = View.VISIBLE

        // reload events, then hide the progressbar on the main thread
        CoroutineScope(Dispatchers.Default).launch {
            fragment.loadEvents()
            resetPageBounds()
            launch(Dispatchers.Main) {
                // hide progressbar
                fragment.binding?.progressBarLoading?.visibility = View.GONE
            }
        }
    }

    /**
     * Moves pivotDate so that the current page shows target. For example, target March 10 with
     * currentPage 125003 sets pivotDate to March 7, and 7 + 3 gives March 10 on that page. The
     * adapter gets the new base date for pages it creates later.
     */
    fun setPivotDate(target: Calendar) {
        pivotDate.setTimeInMillis(target.getTimeInMillis())
        pivotDate.add(Calendar.DATE, 125000 - currentPage)
        (viewPager.adapter as DayPagerAdapter?)?.setBaseDate(pivotDate)
        resetPageBounds()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("dialog onActivityResult() resultCode: $resultCode requestCode: $requestCode")

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request 15 comes from both add buttons in onClick, 27 and 28 from a row's edit
                // (ScheduleDataSource.editSchedule). On success the page is reloaded, and the
                // launching intent is returned as OK.
                15, 27, 28 -> {
                    Logger.log("dialog case 15")
                    refreshCurrentPage()
                    // This flag is shared through BaseCalendarActivity. The close button reads it
                    // later to decide between RESULT_OK and RESULT_CANCELED.
                    BaseCalendarActivity.resultOk = true
                    intent.let { setResult(RESULT_OK, it) }
                }
                // Request code 1 is only logged; no state changes.
                1 -> {
                    Logger.log("dialog case 1")
                }
            }
        }
    }

    private fun setClickListeners() {
        addButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
    }

    /**
     * Must run before any other setup step, because the lateinit pager and button fields are first
     * read after it.
     */
    private fun bindViews() {
        viewPager = findViewById(R.id.infiniteViewPager)
        addButton = findViewById(R.id.textViewAdd)
        closeButton = findViewById(R.id.textViewClose)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.textViewAdd -> when (addTarget) {
                0 -> {
                    // Both add branches pass the current page's date as "savedTaskDate", formatted
                    // by formatIsoDate with a one-based month. Both use request code 15, which
                    // onActivityResult handles.
                    val intent = Intent(this, AddTaskMaterial::class.java)
                    val calendar = pivotDate.clone() as Calendar
                    calendar.add(Calendar.DATE, currentPage - 125000)
                    intent.putExtra("addOrModify", "add")
                    val dateStr = repository.formatIsoDate(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DATE)
                        )
                    intent.putExtra("savedTaskDate", dateStr)
                    // Set on the shared base class before leaving this screen for the add screen.
                    BaseCalendarActivity.backPressed = true
                    startActivityForResult(intent, 15)
                }

                1 -> {
                    // The second add screen gets "isModify" false instead of the "addOrModify"
                    // extra that the first one reads.
                    val intent = Intent(this, AddScheduleForGoogleCalendarLab::class.java)
                    val calendar = pivotDate.clone() as Calendar
                    calendar.add(Calendar.DATE, currentPage - 125000)
                    intent.putExtra("isModify", false)
                    val dateStr = repository.formatIsoDate(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE)
                    )
                    intent.putExtra("savedTaskDate", dateStr)
                    BaseCalendarActivity.backPressed = true
                    startActivityForResult(intent,15)
                }
            }

            R.id.textViewClose -> {
                BaseCalendarActivity.backPressed = true
                // Reports CANCELED only if nothing was added, edited or deleted since this screen opened.
                if(!BaseCalendarActivity.resultOk){
                    intent.let {
                        setResult(RESULT_CANCELED, it)
                    }
                } else {
                    setResult(RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    /**
     * Does the same pivot shift as setPivotDate but targets the current time. It then fills the
     * visible page with today, removes the today menu item (id 3) and relabels the header. The
     * page index stays where it was.
     */
    private fun goToToday() {
        val adapter =
            (supportFragmentManager.findFragmentByTag(
                repository.viewPagerTag(
                    R.id.infiniteViewPager,
                    currentPage
                )
            ) as DayInfo?)
        pivotDate.setTimeInMillis(Calendar.getInstance().getTimeInMillis())
        pivotDate.add(Calendar.DATE, 125000 - currentPage)
        (viewPager.adapter as DayPagerAdapter?)?.setBaseDate(pivotDate)
        val calendar = pivotDate.clone() as Calendar
        calendar.add(Calendar.DATE, currentPage - 125000)
        resetPageBounds()

        adapter?.showDate(calendar)
        adapter?.apply { lifecycleScope.launch { loadEvents() } }
        toolbar?.menu?.removeItem(3)
        updateHeader(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    private fun applyTheme() {
        // mutate gives this activity its own drawable state, so tinting it white further down does
        // not change the shared resource that other users of the same drawable see.
        todayIcon = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_calendar_today,
            null
        )?.mutate()
        // Bounds are set to the intrinsic size so the drawable has a size when it is used as a
        // menu icon.
        todayIcon?.setBounds(
            0, 0, todayIcon!!.intrinsicWidth,
            todayIcon!!.intrinsicHeight
        )

        val headerTextView = ToolbarViews.titleView(toolbar)
        val headerLunar = ToolbarViews.subtitleView(toolbar)
        if (toolbar?.overflowIcon != null) {
            toolbar?.overflowIcon?.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
        }
        // The "widgetTheme" preference defaults to 1. Values 0 and 1 differ only in the toolbar
        // and button colours; any other value leaves the layout's own colours on the toolbar,
        // buttons and header text, and the today icon untinted.
        val currentTheme =
            this.getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)
        when (currentTheme) {
            0 -> {
                todayIcon?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#ffffff"), BlendModeCompat.SRC_ATOP)
                )
                toolbar!!.setBackgroundColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.my_primary, null
                    )
                )
                addButton.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorHighlightActive, null
                    )
                )
                closeButton.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.colorHighlightActive, null
                    )
                )

                headerTextView?.setTextColor(Color.parseColor("#ffffff"))
                headerLunar?.setTextColor(Color.parseColor("#ffffff"))
            }
            1 -> {
                todayIcon?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#ffffff"), BlendModeCompat.SRC_ATOP)
                )
                toolbar!!.setBackgroundColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.primary, null
                    )
                )

                addButton.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.primary, null
                    )
                )
                closeButton.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.primary, null
                    )
                )

                headerTextView?.setTextColor(Color.parseColor("#ffffff"))
                headerLunar?.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    private fun setButtonLabels() {
        addButton.text = resources.getString(R.string.add)
        closeButton.text = resources.getString(R.string.close)
    }

    /**
     * Every page index is handed to the adapter, which turns it into a date based on calendar, the
     * pivotDate passed from onCreate.
     */
    private fun setupViewPager(calendar: Calendar) {
        pagerAdapter = DayPagerAdapter(supportFragmentManager, 0, calendar)
        viewPager.adapter = pagerAdapter
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER)

        // define action when ViewPager swiped
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Moving right marks the page before the new one as the low bound, and moving left
            // marks the page after it as the high bound. For example, going from 125000 to 125001
            // sets minLoadedPage to 125000. The header and menu then follow the new page's date.
            override fun onPageSelected(position: Int) {
                if (position > currentPage) { // if swiped to right side
                    minLoadedPage = position - 1
                } else if (position < currentPage) { // if swiped to left side
                    maxLoadedPage = position + 1
                }

                currentPage = position
                val calendar = pivotDate.clone() as Calendar
                calendar.add(Calendar.DATE, currentPage - 125000) // calculated actual date to update actionbar
                val year = calendar[Calendar.YEAR]
                val month = calendar[Calendar.MONTH]
                val date = calendar[Calendar.DAY_OF_MONTH]

                // update activity header & menu items
                updateHeader(year, month, date)
                updateMenu(year, month, date)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // prepare the next page while scrolling forward
                if (maxLoadedPage < position + 1 &&
                    (positionOffset > 0.0f && positionOffset < 0.5f)
                ) {
                    maxLoadedPage = position + 1
                    val adapter = supportFragmentManager.findFragmentByTag(
                            repository.viewPagerTag(
                                R.id.infiniteViewPager, position + 1
                            )
                        ) as DayInfo?

                    // wrap around when past the supported year range
                    val calendar = pivotDate.clone() as Calendar
                    val different = position + 1 - 125000
                    calendar.add(Calendar.DATE, different)
                    // Dates after year 2100 wrap to January 1800, keeping the day of month, for
                    // example a date in 2101 on the 5th becomes January 5, 1800. pivotDate is
                    // moved by the same amount, so the page index still matches the shown date.
                    if (calendar[Calendar.YEAR] > 2100) {
                        calendar[1800, Calendar.JANUARY] = calendar[Calendar.DATE]
                        pivotDate[1800, Calendar.JANUARY] = calendar[Calendar.DATE]
                        pivotDate.add(Calendar.DATE, -different)
                    }
                    adapter?.showDate(calendar)
                    adapter?.apply { lifecycleScope.launch { loadEvents() } }
                } else if (minLoadedPage > position && positionOffset > 0.5f && positionOffset < 1.0f) {
                    minLoadedPage = position
                    val adapter = supportFragmentManager.findFragmentByTag(
                            repository.viewPagerTag(
                                R.id.infiniteViewPager, position
                            )
                        ) as DayInfo?

                    val calendar = pivotDate.clone() as Calendar
                    val different = position - 125000
                    calendar.add(Calendar.DATE, different)

                    if (calendar[Calendar.YEAR] < 1800) {
                        calendar[2100, Calendar.DECEMBER] = calendar[Calendar.DATE]
                        pivotDate[2100, Calendar.DECEMBER] = calendar[Calendar.DATE]
                        pivotDate.add(Calendar.DATE, -different)
                    }

                    adapter?.showDate(calendar)
                    adapter?.apply { lifecycleScope.launch { loadEvents() } }
                }
            }

            // Sets the shared scroll guard on DayInfo to 0 when the pager is idle and to 30 while
            // it is being dragged or settling.
            override fun onPageScrollStateChanged(state: Int) {
                // when it is not in dragging or settling state
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    DayInfo.scrollGuard.setDelay(0)
                } else {
                    DayInfo.scrollGuard.setDelay(30)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it applies to the activity
        // comes before the layout is inflated.
        repository.applyDialogTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.schedule_daily_dialog)
        pageBinding = ThemeColors(this)

        // The window fills the screen in both directions instead of using a dialog-sized window.
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The extra is expected as "year-month-day" with a one-based month, which is why one is
        // subtracted. Without the extra, pivotDate stays at the current time.
        if (savedTaskDate == null)
            savedTaskDate = intent.getStringExtra("savedTaskDate")
        if (savedTaskDate != null) {
            val parts = savedTaskDate!!.split("-").toTypedArray()
            pivotDate.set(
                parts[0].toInt(),
                parts[1].toInt() - 1, parts[2].toInt()
            )
        }

        // The order matters: views are bound first, the toolbar must exist before applyTheme
        // colours it, and the pager is built from the final pivotDate.
        bindViews()
        setupToolbar()
        applyTheme()
        setButtonLabels()
        setupPlaceholder()
        setClickListeners()
        setupViewPager(pivotDate)
        addTarget = intent.getIntExtra("currentCalendar",0)
    }

    private fun setupPlaceholder() {
    }

    /**
     * Builds the menu for the current page's date and returns true so the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val calendar = pivotDate.clone() as Calendar
        calendar.add(Calendar.DATE, currentPage - 125000)
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val date = calendar[Calendar.DAY_OF_MONTH]

        updateMenu(year, month, date)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the dialog only when the current page's fragment is found. If the fragment has
            // no events adapter, the item list passed on is null.
            1 -> { // delete all schedule of current page
                val adapter =
                    (supportFragmentManager.findFragmentByTag(
                        repository.viewPagerTag(
                            R.id.infiniteViewPager,
                            currentPage
                        )
                    ) as DayInfo?)
                // Delete all for the current page's day: its rows go to DeleteAllSchedulesDialogFragment.
                adapter?.let { showItemsDialog(it.isAdded, it.childFragmentManager, it.getEventsAdapter()?.items) }
            }

            3 -> goToToday()
        }

        // Item ids 1 and 3 are handled above, but the call still falls through to super, and its
        // result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The screen closes itself when READ_CALENDAR is not granted and the "currentCalendar"
        // preference is 1. Because the check runs in onResume, it happens again every time the
        // user comes back to this screen.
        val permissionCheck: Int = ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR")

        if (permissionCheck != PackageManager.PERMISSION_GRANTED && getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar",0) == 1) {
            this.finish()
        }
    }
}
