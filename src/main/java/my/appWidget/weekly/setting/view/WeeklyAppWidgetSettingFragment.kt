/*
 * Hosts the settings screen for one weekly calendar home-screen widget. It loads or builds a
 * ScheduleWeeklyTheme for the widget id taken from the host activity's intent, hands that theme
 * and this fragment to the pager adapter, draws bitmap previews of a week with it, and stores it
 * on save. onViewCreated resolves the theme on an IO coroutine: first restored state, then the
 * Room record, then a newly built default. It keeps an untouched copy in oldThemeInfo and calls
 * updatePreview only after the first layout pass, because the preview sizes come from measured
 * placeholder views. Back presses and the cancel button both go through showConfirmDialog, which
 * compares themeInfo with oldThemeInfo to choose between finishing at once and asking whether to
 * save.
 */
package my.appWidget.weekly.setting.view

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.binding.TitleHeaderBinding
import app.binding.WeeklyAppWidgetSettingBinding
import app.calendar3.captureViewBitmap
import app.calendar3.clearTimeOfDay
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import app.calendar3.compareDates
import app.calendar3.daysBetween
import app.calendar3.dpToPxInt
import app.calendar3.DateTextFormatter
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.parseDateToCalendar
import app.inputform.BlockingDialogFragment
import app.log.Logger
import app.schedule.ScheduleWeeklyTheme
import app.widget.localizedContext
import widget.updateWeeklyWidgets
import calendar.model.DayInfoForMonthly
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.MyRoomDatabase
import my.frank.schedule.common.util.buildDates
import my.frank.schedule.common.util.putItemsAsync2
import my.frank.schedule.weekly.view.ScheduleWeekContentView
import my.frank.schedule.weekly.view.ScheduleWeekFormView
import theme.ThemeProvider
import norsavan.WeeklyWidgetSettingPagerAdapter
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

class WeeklyAppWidgetSettingFragment : Fragment() {
    companion object

    /**
     * Set in onCreateView and cleared in onDestroy; outside that window every access through
     * requireBinding fails.
     */
    private var binding: WeeklyAppWidgetSettingBinding? = null
    /**
     * Throws a NullPointerException when binding is null, so each coroutine that resumes on the
     * main thread and touches views relies on the view still being alive at that point.
     */
    private val requireBinding get() = binding!!

    /**
     * Assigned in onAttach; onDetach calls remove on it, which depends on onAttach having run
     * first.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Safe cast, so the value is null when the host is any other activity; the intent extras then
     * read as null and appWidgetId ends up null.
     */
    private val settingActivity by lazy {
        requireActivity() as? WeeklyAppWidgetSettingActivity
    }

    /**
     * The initial 0 is replaced in onViewCreated: it becomes null when the intent has no extras
     * and INVALID_APPWIDGET_ID when the extras lack the id key.
     */
    private var appWidgetId: Int? = 0

    /**
     * The working theme being edited; updatePreview renders it, saveWidgetSettings writes it, and
     * showConfirmDialog compares it against oldThemeInfo. Public, and this fragment is passed to
     * the pager adapter.
     */
    var themeInfo: ScheduleWeeklyTheme? = null

    /**
     * Baseline taken before any edit; it survives recreation through onSaveInstanceState, so a
     * restored edit session still compares against the first loaded theme.
     */
    var oldThemeInfo: ScheduleWeeklyTheme? = null

    /**
     * Only assigned when the resolved theme has its theme field equal to -1, whether it came from
     * restored state or from the database.
     */
    var previewInfo: ScheduleWeeklyTheme? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Enabled from the start, so every back press goes to showConfirmDialog instead of closing
        // the activity directly.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showConfirmDialog()
            }
        }

        // Registered with this fragment as the lifecycle owner, so the dispatcher only uses it
        // while the fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = WeeklyAppWidgetSettingBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()

        // Unregisters the back handler that onAttach added, so a detached fragment no longer
        // intercepts back presses.
        backPressedCallback.remove()
    }

    @Suppress("DEPRECATION")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // These keys match the ones read back in onViewCreated; previewInfo is not saved and is
        // set again during the theme lookup.
        outState.putSerializable("themeInfo", themeInfo)
        outState.putSerializable("oldThemeInfo", oldThemeInfo)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 取出當初開啟這個 Activity 時傳進來的「appWidgetId」
        val extra = settingActivity?.intent?.extras
        // Falls back to INVALID_APPWIDGET_ID when the key is missing, which is still non-null, so
        // the database lookup below runs with that id.
        appWidgetId = extra?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        // Runs only after recreation. Each value replaces the field only when it is present and of
        // the right type.
        savedInstanceState?.let {
            // From API 33 the typed getSerializable overload is used; older versions use the
            // untyped call with an as? cast, which gives null on a type mismatch.
            val savedThemeInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("themeInfo", ScheduleWeeklyTheme::class.java)
            } else {
                it.getSerializable("themeInfo") as? ScheduleWeeklyTheme
            }

            savedThemeInfo?.let { tmpThemeInfo ->
                themeInfo = tmpThemeInfo
            }

            val savedOldThemeInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("oldThemeInfo", ScheduleWeeklyTheme::class.java)
            } else {
                it.getSerializable("oldThemeInfo") as? ScheduleWeeklyTheme
            }

            savedOldThemeInfo?.let { tmpOldThemeInfo ->
                oldThemeInfo = tmpOldThemeInfo
            }
        }

        // 取得 widget id 後就可以去資料庫拿設定資訊
        appWidgetId?.let { widgetId ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Resolution order: a theme restored from state wins, then the stored record for
                // this widget id, then a new theme built with theme 0 for the current week.
                val theme = themeInfo?.also { currentTheme ->
                    if (currentTheme.theme == -1) {
                        previewInfo = currentTheme
                    }
                }
                    ?: MyRoomDatabase.getDatabase(requireContext())
                        .getWeeklyThemeDao()
                        .getByAppWidgetId(widgetId)
                        ?.let { savedTheme ->
                            if (savedTheme.theme == -1) {
                                // A stored theme whose theme field is -1 is used unchanged, so its
                                // saved year and week are kept as well.
                                previewInfo = savedTheme
                                savedTheme
                            } else {
                                // Any other stored theme is rebuilt through buildThemeInfo with
                                // its theme value, which moves the selection to the current week.
                                val calendar = Calendar.getInstance()

                                buildThemeInfo(
                                    savedTheme.theme,
                                    calendar.weekYear,
                                    calendar.get(Calendar.WEEK_OF_YEAR),
                                    widgetId
                                )
                            }
                        }
                    ?: run {
                        // 如果找不到 id, 就創一個
                        val calendar = Calendar.getInstance()

                        // weekYear is paired with WEEK_OF_YEAR because near New Year they can
                        // differ from YEAR: if a late-December day falls in week 1, weekYear is
                        // the next year while YEAR is still the current one.
                        val selectedYear = calendar.weekYear
                        val selectedWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)

                        buildThemeInfo(
                            0,
                            selectedYear,
                            selectedWeekOfYear,
                            widgetId
                        )
                    }

                // Written from the IO coroutine; the main-thread block launched below reads it
                // through setupViewPager.
                themeInfo = theme

                // 複製一份原始 theme, 沒有更改前的 theme, 用來跟使用者選取之後的 theme
                // 比較用, 當使用者按下返回鍵後, 如果內容沒變就直接關閉 activity,
                // 否則顯示對話框詢問是否要保存設定
                oldThemeInfo = oldThemeInfo
                    ?: theme.copy()

                // View work has to run on the main thread, so it is launched as a child coroutine
                // that runs after the theme has been resolved.
                launch(Dispatchers.Main) {
                    setupViewPager()

                    setupClickListeners()

                    // updatePreview reads the widths and heights of the placeholder spaces, which
                    // are 0 before layout, so the first preview waits for a global layout pass.
                    if (requireBinding.spacePreviewFull.viewTreeObserver.isAlive) {
                        requireBinding.spacePreviewFull.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                updatePreview(theme, false)

                                // The listener removes itself after the first call, so layout
                                // passes after that do not rebuild the preview again.
                                if (requireBinding.spacePreviewFull.viewTreeObserver.isAlive) {
                                    requireBinding.spacePreviewFull
                                        .viewTreeObserver
                                        .removeOnGlobalLayoutListener(this)
                                }
                            }
                        })
                    }
                }
            }
        }

        // Only onTransitionChange does work; it reshapes the portrait preview corners while the
        // MotionLayout animates between the two halves.
        requireBinding.motionLayout.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            }

            // Splits progress at the midpoint. With radius r, progress 0.25 gives top = r·min(1,
            // 0.5) = 0.5r and bottom = r·max(0, 0.5) = 0.5r. Progress 0.75 gives top = r and
            // bottom = 0.
            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                themeInfo?.let { theme ->
                    val r = theme.widgetCornerRadius.dpToPxInt().toFloat()

                    val topCornerRadius = r * min(1.0f, (progress * 2) / 1.0f)

                    val bottomCornerRadius = r * max(0.0f, 1.0f - (progress * 2) / 1.0f)

                    // Applies only in portrait and only for transitions that start at
                    // startDelegateTop; other starts keep the shapes set by updatePreview.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (startId == R.id.startDelegateTop) {
                            // The second image pair takes the shrinking radius and the first pair
                            // the growing one, so the rounded bottom moves from one half to the
                            // other.
                            requireBinding.imageViewPreview2?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                                .setBottomRightCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                                .build()

                            requireBinding.imageViewPreview1?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(CornerFamily.ROUNDED, topCornerRadius)
                                .setBottomRightCorner(CornerFamily.ROUNDED, topCornerRadius)
                                .build()

                            requireBinding.imageViewPreviewContent2?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                                .setBottomRightCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                                .build()

                            requireBinding.imageViewPreviewContent1?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(CornerFamily.ROUNDED, topCornerRadius)
                                .setBottomRightCorner(CornerFamily.ROUNDED, topCornerRadius)
                                .build()
                        }
                    }
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
            }
        })

        // Runs synchronously right away, so the menu colors are set before the IO theme lookup
        // finishes.
        applyDarkTheme()
    }

    /**
     * Builds a theme for the given week through ThemeProvider, passing 2 as the last argument; the
     * key values are the widget id, year and week of year.
     */
    private fun buildThemeInfo(
        theme: Int,
        selectedYear: Int,
        selectedWeekOfYear: Int,
        widgetId: Int,
    ): ScheduleWeeklyTheme {
        return ThemeProvider(requireContext())
            .createTheme(
                theme,
                widgetId,
                selectedYear,
                selectedWeekOfYear,
                2,
            )
    }

    /**
     * Creates a detached ScheduleWeekContentView, gives it the tag and theme before the items, and
     * returns the bitmap captureViewBitmap makes at the given pixel size.
     */
    private fun createContentBitmap(
        context: Context,
        width: Int,
        height: Int,
        items: List<DayInfoForMonthly>,
        theme: ScheduleWeeklyTheme,
        tag: Int,
    ): Bitmap {
        val contentView = ScheduleWeekContentView(context)
        contentView.updateTheme(tag, theme)
        contentView.updateItems(items)

        return contentView.captureViewBitmap(width, height)
    }

    /**
     * Same steps as createContentBitmap but with ScheduleWeekFormView; updatePreview pairs one
     * form and one content bitmap for each preview slot.
     */
    private fun createFormBitmap(
        context: Context,
        width: Int,
        height: Int,
        items: List<DayInfoForMonthly>,
        theme: ScheduleWeeklyTheme,
        tag: Int,
    ): Bitmap {
        val formView = ScheduleWeekFormView(context)
        formView.updateTheme(tag, theme)
        formView.updateItems(items)

        return formView.captureViewBitmap(width, height)
    }

    /**
     * Returns 1 when today lies at or after the midpoint index, otherwise 0. With 7 items half is
     * 3: today at index 2 gives 0, at index 4 gives 1, and no today item gives 0.
     */
    private fun findStartHalf(items: List<DayInfoForMonthly>): Int {
        val half = items.size / 2

        var start = 0

        for (i in 0 until items.size) {
            if (!items[i].isToday) {
                continue
            }

            start = if (i < half) {
                0
            } else {
                1
            }

            break
        }

        return start
    }

    /**
     * Does nothing while themeInfo is null. The adapter gets the theme object itself, and the tabs
     * are labelled by position.
     */
    private fun setupViewPager() {
        themeInfo?.let { theme ->
            requireBinding.viewPager
                .setAdapter(
                    WeeklyWidgetSettingPagerAdapter(
                        requireContext(),
                        this,
                        theme,
                    )
                )

            // Labels positions 0 to 3; any other position keeps an empty tab text.
            TabLayoutMediator(
                requireBinding.tabLayout,
                requireBinding.viewPager
            ) { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = resources.getString(R.string.general)
                    }

                    1 -> {
                        tab.text = resources.getString(R.string.background)
                    }

                    2 -> {
                        tab.text = resources.getString(R.string.line)
                    }

                    3 -> {
                        tab.text = resources.getString(R.string.font_and_icon)
                    }
                }
            }.attach()
        }
    }

    /**
     * 保存編輯後的 appWidget 設定, 顯示 loading modal,
     * 回傳對應的 appWidgetId, 之後關閉 loading modal, 結束 activity
     * @param widgetId 如果是 null 的話, 直接關閉 activity
     */
    private fun saveWidgetSettings(widgetId: Int?) {
        // The parameter shadows the outer name with the non-null value.
        widgetId?.let { widgetId ->
            val loadingDialog = BlockingDialogFragment().also {
                // Shown on childFragmentManager and dismissed below on the main thread once the IO
                // work has finished.
                it.show(childFragmentManager, null)
            }

            lifecycleScope.launch(Dispatchers.IO) {
                // With a null themeInfo nothing is written and no result is set, but the activity
                // is still finished below.
                themeInfo?.let {
                    MyRoomDatabase.getDatabase(requireContext()).getWeeklyThemeDao().insert(it)

                    // 回傳已更新的 appWidgetId 給 widget
                    val data = Intent().also { intent ->
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    }

                    // Returns the widget id with RESULT_OK to the activity's caller, and then
                    // refreshes only this one widget.
                    activity?.setResult(Activity.RESULT_OK, data)
                    // 呼叫 widget 更新行事曆資料

                    requireContext().updateWeeklyWidgets(intArrayOf(widgetId))
                }

                // Runs after the IO work in either case, closing the loading dialog before
                // finishing the activity.
                launch(Dispatchers.Main) {
                    loadingDialog.dismiss()

                    activity?.finish()
                }
            }
        } ?: run {
            // A null id means there is nothing to save, so the screen just closes.
            activity?.finish()
        }
    }

    /**
     * Uses != on the themes, which calls equals, so a theme whose content matches the baseline
     * counts as unchanged and the screen closes without asking.
     */
    private fun showConfirmDialog() {
        appWidgetId?.let { appWidgetId ->
            if (oldThemeInfo != themeInfo) {
                // Yes saves and finishes, No finishes without saving, and Cancel (null listener)
                // only closes the dialog and leaves the screen open.
                androidx.appcompat.app.AlertDialog
                    .Builder(requireContext())
                    .setTitle(R.string.confirm_save)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        saveWidgetSettings(appWidgetId)
                    }
                    .setNegativeButton(R.string.no) { _, _ ->
                        activity?.finish()
                    }
                    .setNeutralButton(R.string.cancel, null)
                    .show()

                return
            } else {
                // Returns only when an activity is present; otherwise control falls through to the
                // toast below.
                activity?.let {
                    it.finish()
                    return
                }
            }
        }

        // Reached when appWidgetId is null, or when the theme is unchanged but there is no
        // activity.
        Toast.makeText(requireContext(), "Cannot find widget info", Toast.LENGTH_LONG).show()

        activity?.finish()
    }

    private fun applyDarkTheme() {
        // Recolors the bottom menu, buttons, tabs and divider only when the stored widget theme
        // preference is 0; otherwise the layout's own colors stay.
        if (getWidgetThemeFromPrefs(requireContext()) == 0) {
            requireBinding.layoutMenu.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor("#303030"))

            requireBinding.buttonCancel
                .setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        resources.getColor(R.color.primary_black, null),
                        BlendModeCompat.SRC_ATOP
                    )
                )

            requireBinding.buttonSave.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.primary_black, null)
            )

            requireBinding.tabLayout.setTabTextColors(
                "#c1c1c1".toColorInt(),
                "#ffffff".toColorInt()
            )

            requireBinding.tabLayout.apply {
                setBackgroundColor(Color.parseColor("#303030"))

                setSelectedTabIndicatorColor(
                    resources.getColor(R.color.colorPrimaryBlack, null)
                )

                setTabTextColors(
                    Color.parseColor("#c9ffffff"),
                    Color.parseColor("#ffffffff")
                )
            }

            requireBinding.viewSplitPagerAndButtons?.setBackgroundColor(Color.parseColor("#2d2e2e"))
        }
    }

    /**
     * Save writes directly, while cancel goes through the same change check as the back button.
     */
    private fun setupClickListeners() {
        requireBinding.buttonSave.setOnClickListener {
            saveWidgetSettings(appWidgetId)
        }

        requireBinding.buttonCancel.setOnClickListener {
            showConfirmDialog()
        }
    }

    /**
     * Styles a header: rounded top corners of radius r, a solid drawable tinted with SRC_ATOP, the
     * header opacity as alpha, and the year, month and week number as text. Does nothing for a
     * null binding.
     */
    private fun bindPreviewStyle(
        titleBinding: TitleHeaderBinding?,
        headerBackgroundColorInt: Int,
        backgroundOpacity: Float,
        r: Float,
        year: Int,
        month: Int,
        weekCount: Int,
    ) {
        titleBinding?.let { headerBinding ->
            headerBinding.imageViewTitle.shapeAppearanceModel = ShapeAppearanceModel()
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, r)
                .setTopRightCorner(CornerFamily.ROUNDED, r)
                .build()

            headerBinding.imageViewTitle.setImageResource(R.drawable.solid_background)

            headerBinding.imageViewTitle.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    headerBackgroundColorInt,
                    BlendModeCompat.SRC_ATOP
                )
            )

            headerBinding.imageViewTitle.alpha = backgroundOpacity

            // month is the zero-based Calendar.MONTH, so January (0) is passed on as 1.
            headerBinding.textViewTitle.text = DateTextFormatter(requireContext()).formatYearMonth(year, month + 1)

            headerBinding.textViewSubtitle.text = resources.getString(R.string.week_x, weekCount)
        }
    }

    /**
     * Toggles the header, the header line and both portrait preview images together; the image
     * views are nullable because only some layouts have them.
     */
    private fun setPreviewVisibility(visibility: Int) {
        requireBinding.previewTitle.root.visibility = visibility

        requireBinding.viewLineBottomOfHeader.visibility = visibility

        requireBinding.imageViewPreview1?.visibility = visibility

        requireBinding.imageViewPreview2?.visibility = visibility
    }

    /**
     * Rebuilds every preview image and the header styling from the given theme. With
     * isFullCoverDialog the previews stay hidden until the new bitmaps and styles are in place.
     */
    fun updatePreview(themeInfo: ScheduleWeeklyTheme, isFullCoverDialog: Boolean) {
        if (isFullCoverDialog) {
            setPreviewVisibility(View.INVISIBLE)
        }

        // Shown here and hidden at the end of the main-thread block below.
        requireBinding.progressIndicatorPreviewLoading.show()

        lifecycleScope.launch(Dispatchers.IO) {
            // The localized context is used for building the dates and for drawing every bitmap.
            val context = requireContext().localizedContext()

            // The header title's year and month are those of a day in the selected week.
            val selectedDate = Calendar.getInstance().apply {
                set(Calendar.YEAR, themeInfo.selectedYear)
                set(Calendar.WEEK_OF_YEAR, themeInfo.selectedWeekOfYear)
            }

            val selectedYear = themeInfo.selectedYear

            // The Calendar above changes only YEAR and WEEK_OF_YEAR, so its day of week stays
            // today's; this month is the month of that day within the selected week.
            val selectedMonth = selectedDate.get(Calendar.MONTH)

            val selectedWeekOfYear = themeInfo.selectedWeekOfYear

            // Moves to the first day of the selected week using this Calendar's firstDayOfWeek and
            // sets the time to midnight, giving a clean lower bound.
            val startOfWeek = Calendar.getInstance().apply {
                set(Calendar.YEAR, selectedYear)
                set(Calendar.WEEK_OF_YEAR, selectedWeekOfYear)
                set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                clearTimeOfDay(this)
            }

            // Cloned so that startOfWeek is not changed; adding 7 days gives the start of the next
            // week, which is used as the upper bound.
            val endOfWeek = (startOfWeek.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, 7)
            }

            // Day items for the range; the portrait split below depends on how many items this
            // returns.
            val itemList = buildDates(
                context = context,
                calendarStart = startOfWeek,
                calendarEnd = endOfWeek,
                useWeek = true,
            )

            // Given the same list and range, this fills the day items before they are split and
            // drawn.
            putItemsAsync2(
                context = context,
                dates = itemList,
                ucStartDate = startOfWeek,
                ucEndDate = endOfWeek,
            )

            // Decides below which half goes into which image slot, and which transition applies.
            val startHalf = findStartHalf(itemList)

            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val widthFull = requireBinding.spacePreviewFull.width

                // Rounds an odd height up to an even one, for example 301 becomes 302.
                var previewHeight = requireBinding.spacePreviewTop.height.let {
                    if (it % 2 != 0) {
                        it + 1
                    } else {
                        it
                    }
                }

                // Logs the top and bottom placeholder heights for this render.
                Logger.logger.tag("dhgoiewthowet").let {
                    val message = "previewHeight: $previewHeight bottom height: ${requireBinding.spacePreviewBottom.height}"
                    it.log(message)
                }

                var i = 0

                // Items at index 0 to 3 make the first half; the loop keeps its own counter
                // instead of an index.
                val startHalf1 = mutableListOf<DayInfoForMonthly>()
                itemList.forEach {
                    if (i < 4) {
                        startHalf1.add(it)
                    }

                    i++
                }

                val bitmap1FullForm = createFormBitmap(
                    context,
                    widthFull,
                    previewHeight,
                    startHalf1,
                    themeInfo,
                    3,
                )

                i = 0

                // Items at index 4 and after make the second half.
                val endHalf1 = mutableListOf<DayInfoForMonthly>()
                itemList.forEach {
                    if (i >= 4) {
                        endHalf1.add(it)
                    }

                    i++
                }

                // Requires itemList to hold more than four items, since last() throws on an empty
                // list.
                val endHalf1Date = parseDateToCalendar(endHalf1.last().date)

                // Events that start in the first half and run into the second half's last date
                // also get a shortened copy on that last day.
                startHalf1.forEach { item ->
                    item.eventList.forEach { event ->
                        if (event == null) {
                            // This label is the inner lambda's, so only the null event is skipped
                            // and the loop moves on to the next one.
                            return@forEach
                        }

                        // All-day event times are read in UTC so that the date does not move with
                        // the local time zone.
                        val begin = Calendar.getInstance(). apply {
                            if (event.isAllDay) {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }

                            timeInMillis = event.begin
                        }

                        val end1 = Calendar.getInstance().apply {
                            timeInMillis = event.end
                        }

                        // For an all-day event the end is moved back one day in UTC, so it names
                        // the last covered day; if that lands before the begin, the end is clamped
                        // to the begin.
                        if (event.isAllDay) {
                            end1.apply {
                                timeZone = TimeZone.getTimeZone("UTC")

                                add(Calendar.DAY_OF_MONTH, -1)

                                if (compareDates(end1, begin) < 0) {
                                    timeInMillis = begin.timeInMillis
                                }
                            }
                        }

                        // Only events whose end is on or after the second half's last date,
                        // meaning compareDates is not negative, are copied over.
                        if (compareDates(end1, endHalf1Date) >= 0) {
                            val daysBetween = begin.daysBetween(endHalf1Date)

                            val newEvent = event.copy()

                            // The copy shows the remaining length, for example rawDayLength 5 with
                            // daysBetween 4 gives displayDayLength 1.
                            newEvent.displayDayLength = newEvent.rawDayLength - daysBetween

                            endHalf1.last().eventList.add(newEvent)
                        }
                    }
                }

                val bitmap2FullForm = createFormBitmap(
                    context,
                    widthFull,
                    previewHeight,
                    endHalf1,
                    themeInfo,
                    3,
                )

                val bitmap1Content = createContentBitmap(
                    context,
                    widthFull,
                    previewHeight,
                    startHalf1,
                    themeInfo,
                    3,
                )

                val bitmap2Content = createContentBitmap(
                    context,
                    widthFull,
                    previewHeight,
                    endHalf1,
                    themeInfo,
                    3,
                )

                // When today is in the first half, that half goes into the second slot and the top
                // delegate transition is used; otherwise the slots and the transition are swapped.
                launch(Dispatchers.Main) {
                    if (startHalf == 0) {
                        requireBinding.imageViewPreview2?.setImageBitmap(bitmap1FullForm)

                        requireBinding.imageViewPreview1?.setImageBitmap(bitmap2FullForm)

                        requireBinding.imageViewPreviewContent2?.setImageBitmap(bitmap1Content)

                        requireBinding.imageViewPreviewContent1?.setImageBitmap(bitmap2Content)

                        requireBinding.motionLayout.setTransition(R.id.transitionDelegateTop)
                    } else {
                        requireBinding.imageViewPreview1?.setImageBitmap(bitmap1FullForm)

                        requireBinding.imageViewPreview2?.setImageBitmap(bitmap2FullForm)

                        requireBinding.imageViewPreviewContent1?.setImageBitmap(bitmap1Content)

                        requireBinding.imageViewPreviewContent2?.setImageBitmap(bitmap2Content)

                        requireBinding.motionLayout.setTransition(R.id.transitionDelegateBottom)
                    }
                }
            } else {
                // In landscape the whole item list is drawn twice, once at the top placeholder
                // size and once at the full placeholder size, with tag 2 instead of 3.
                val widthTop = requireBinding.spacePreviewTop.width

                val heightTop = requireBinding.spacePreviewTop.height

                val bitmap1FormFull = createFormBitmap(
                    context,
                    widthTop,
                    heightTop,
                    itemList,
                    themeInfo,
                    2,
                )

                val bitmap1ContentFull = createContentBitmap(
                    context,
                    widthTop,
                    heightTop,
                    itemList,
                    themeInfo,
                    2,
                )

                val widthFull = requireBinding.spacePreviewFull.width

                val heightFull = requireBinding.spacePreviewFull.height

                val bitmap2FormFull = createFormBitmap(
                    context,
                    widthFull,
                    heightFull,
                    itemList,
                    themeInfo,
                    2,
                )

                val bitmap2ContentFull = createContentBitmap(
                    context,
                    widthFull,
                    heightFull,
                    itemList,
                    themeInfo,
                    2,
                )

                launch(Dispatchers.Main) {
                    requireBinding.imageViewPreviewCollapsed?.setImageBitmap(bitmap1FormFull)

                    requireBinding.imageViewPreviewContentCollapsed?.setImageBitmap(bitmap1ContentFull)

                    requireBinding.imageViewPreviewFull?.setImageBitmap(bitmap2FormFull)

                    requireBinding.imageViewPreviewContentFull?.setImageBitmap(bitmap2ContentFull)
                }
            }

            // Launched after the orientation branch; it styles the headers, lines and icons that
            // both layouts share.
            launch(Dispatchers.Main) {
                val headerBackgroundColorPair = colorWithAlphaHexPair(themeInfo.headerColor, themeInfo.backgroundOpacity)

                val headerBackgroundColorInt = Color.parseColor(headerBackgroundColorPair.second)

                // The first value of the pair is an alpha from 0 to 255 and becomes a fraction,
                // for example 128 becomes about 0.502; the second value is parsed as the color.
                val backgroundOpacity = headerBackgroundColorPair.first.toFloat() / 255.0f

                val r = themeInfo.widgetCornerRadius.dpToPxInt().toFloat()

                // bind preview title component
                bindPreviewStyle(
                    requireBinding.previewTitle,
                    headerBackgroundColorInt,
                    backgroundOpacity,
                    r,
                    selectedDate.get(Calendar.YEAR),
                    selectedMonth,
                    selectedWeekOfYear,
                )

                // force preview title become visible
                requireBinding.previewTitle.root.visibility = View.VISIBLE

                // bind full preview title component
                bindPreviewStyle(
                    requireBinding.previewFullTitle,
                    headerBackgroundColorInt,
                    backgroundOpacity,
                    r,
                    selectedDate.get(Calendar.YEAR),
                    selectedMonth,
                    selectedWeekOfYear,
                )

                // saperate line
                requireBinding.viewLineBottomOfHeader.visibility = if (themeInfo.showLineBottomOfHeader) View.VISIBLE else View.GONE

                requireBinding.viewLineBottomOfHeader.setBackgroundColor(
                    colorWithAlphaPercent(themeInfo.lineBottomOfHeaderColor, themeInfo.lineOpacity)
                )

                // full preview saperate line
                requireBinding.viewLineBottomOfHeaderFull?.visibility = if (themeInfo.showLineBottomOfHeader) View.VISIBLE else View.GONE

                // preview icons
                val headerIconColor = colorWithAlphaPercent(themeInfo.headerIconColor, themeInfo.textAndIconOpacity)

                val headerIconColorTintList = ColorStateList.valueOf(headerIconColor)

                // menuTextSize is a percentage; 120 scales the title and subtitle dimensions by
                // 1.2.
                val widgetMenuTextSizeMultiplier = themeInfo.menuTextSize.toFloat() / 100.0f

                val headerTitletextColor = colorWithAlphaPercent(themeInfo.headerTitleTextColor, themeInfo.textAndIconOpacity)

                requireBinding.previewTitle.textViewTitle.setTextColor(headerTitletextColor)

                requireBinding.previewTitle.textViewTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    requireBinding.previewTitle.textViewTitle.resources.getDimension(R.dimen.appWidgetTitleTextSize) * widgetMenuTextSizeMultiplier
                )

                // 預覽用subtitle(周數)
                val headerSubtitleTextColor = colorWithAlphaPercent(themeInfo.headerSubtitleTextColor, themeInfo.textAndIconOpacity)

                requireBinding.previewTitle.textViewSubtitle.setTextColor(headerSubtitleTextColor)

                // subtitle, bottom buttons use the same opacity
                requireBinding.previewTitle.textViewSubtitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    requireBinding.previewTitle.textViewSubtitle.resources.getDimension(R.dimen.appWidgetSubTitleTextSize) * widgetMenuTextSizeMultiplier
                )

                requireBinding.previewTitle.imageViewPrevious.imageTintList = headerIconColorTintList

                requireBinding.previewTitle.imageViewNext.imageTintList = headerIconColorTintList

                val previewBottomButtonColorTintList = ColorStateList.valueOf(
                    colorWithAlphaPercent(themeInfo.bottomButtonColor, themeInfo.textAndIconOpacity)
                )

                requireBinding.imageViewSetting.imageTintList = previewBottomButtonColorTintList

                requireBinding.imageViewAdd.imageTintList = previewBottomButtonColorTintList

                // Once the MotionLayout has reached progress 1 or more, the bottom corners are
                // squared; before that they use the theme radius r.
                val bottomCornerRadius = if ((requireBinding.motionLayout.progress).compareTo(1.0f) >= 0) {
                    0.0f
                } else {
                    r
                }

                val shapeAppearanceModel = ShapeAppearanceModel()
                    .toBuilder()
                    .setBottomLeftCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, bottomCornerRadius)
                    .build()

                // Portrait rounds only the second image pair, which matches the start state of the
                // transition listener; landscape rounds all four images.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    requireBinding.imageViewPreview2?.shapeAppearanceModel = shapeAppearanceModel

                    requireBinding.imageViewPreviewContent2?.shapeAppearanceModel = shapeAppearanceModel
                } else {
                    requireBinding.imageViewPreviewCollapsed?.shapeAppearanceModel = shapeAppearanceModel

                    requireBinding.imageViewPreviewContentCollapsed?.shapeAppearanceModel = shapeAppearanceModel

                    requireBinding.imageViewPreviewFull?.shapeAppearanceModel = shapeAppearanceModel

                    requireBinding.imageViewPreviewContentFull?.shapeAppearanceModel = shapeAppearanceModel
                }

                // Ends the loading state started at the top of updatePreview and makes the header
                // and bottom buttons visible.
                requireBinding.progressIndicatorPreviewLoading.hide()

                requireBinding.previewTitle.root.visibility = View.VISIBLE

                requireBinding.imageViewSetting.visibility = View.VISIBLE

                requireBinding.imageViewAdd.visibility = View.VISIBLE

                // Restores the previews hidden at the start, now that they show the new bitmaps.
                if (isFullCoverDialog) {
                    setPreviewVisibility(View.VISIBLE)
                }
            }
        }
    }
}
