/*
 * Runs the configuration screen for a yearly calendar app widget. It loads or builds a ThemeInfo
 * for the widget id from the host activity's intent and lets the user edit it through a tabbed
 * ViewPager. It previews the result by drawing a ScheduleYearlyView offscreen into one bitmap,
 * then slicing that bitmap into pieces shown in three image views inside a MotionLayout. themeInfo
 * holds the edits, oldThemeInfo is the baseline used to detect unsaved changes, and
 * currentPosition holds the period index both preview and save read. The order is: onAttach hooks
 * the back button, onViewCreated restores state and loads the theme on IO, then on Main builds the
 * pager and listeners and waits for a layout pass before the first preview; saving upserts to
 * Room, returns RESULT_OK with the widget id, refreshes the widget and finishes.
 */
package my.appWidget.yearly

import android.app.Activity.RESULT_OK
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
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
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import calendar.model.DayInfoForYearly
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayoutMediator
import app.binding.SettingAppWidgetYearlyFragmentBinding
import app.inputform.BlockingDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.MyRoomDatabase
import my.frank.schedule.yearly.view.ScheduleYearlyView
import app.widget.db.ThemeInfo
import app.widget2.CalendarThemeProvider
import app.widget2.ThemeSettingAdapter
import app.calendar3.captureViewBitmap
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import util.formatQuarterLabel
import calendarutil.getPeriodIndex
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.parseDateToCalendar
import widget.updateYearlyWidgets
import pelvinor.YearlyCalendarLoader
import java.util.Calendar
import java.util.Collections

/**
 * Expects to be hosted by ActivityForSettingAppWidgetYearly; getHostActivity casts the context, so
 * under any other host the save and discard paths never call finish or setResult.
 */
class FragmentSettingAppWidgetYearly : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroy; the binding getter below throws a
     * NullPointerException if read outside that window.
     */
    private var _binding: SettingAppWidgetYearlyFragmentBinding?= null
    private val binding: SettingAppWidgetYearlyFragmentBinding get() = _binding!!
    /**
     * The theme being edited; compared by equals with oldThemeInfo to decide whether leaving needs
     * a save prompt.
     */
    var themeInfo: ThemeInfo?= null
    /**
     * Baseline for change detection: restored from the bundle, or set once from themeInfo.copy()
     * after loading.
     */
    private var oldThemeInfo: ThemeInfo?= null
    /**
     * Starts at 0; onViewCreated replaces it with the intent extra, which defaults to 0, and it
     * becomes null only when the host activity, its intent or its extras are missing.
     */
    private var appWidgetId: Int? = 0
    /**
     * Assigned only when the loaded or restored theme has theme == -1.
     */
    var previewThemeInfo: ThemeInfo? = null
    /**
     * Zero-based period within the year; the preview loads data with currentPosition + 1, and
     * saveWidget stores it as selectedQuarterIndex for a widget with no stored row.
     */
    private var currentPosition = 0
    /**
     * Created in onAttach and removed in onDetach, so it must not be touched before attach.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback
    /**
     * Built on first use with requireContext, so that first use must happen while the fragment is
     * attached.
     */
    private val widgetHelper: YearlyCalendarLoader by lazy { YearlyCalendarLoader(requireContext()) }
    /**
     * Fixed at construction; only used as the year of the default theme.
     */
    private val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Enabled from the start, so every back press goes to confirmDiscard instead of the
        // default pop or finish.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                confirmDiscard()
            }
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher only calls it while
        // the fragment is at least started.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
    }

    /**
     * Decides how leaving works: a missing id finishes with a toast, an edited theme asks whether
     * to save, and an unchanged theme finishes directly.
     */
    private fun confirmDiscard() {
        val id = appWidgetId
        // A null id means the intent carried no extras, so there is nothing to save against.
        if (id == null) {
            Toast.makeText(requireContext(), "Cannot find widget info", Toast.LENGTH_LONG).show()
            getHostActivity()?.finish()
            return
        }

        // Uses equals, not identity; Yes saves through saveWidget (which finishes when done), No
        // finishes without saving, and Cancel only closes the dialog.
        if (oldThemeInfo != themeInfo) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm_save)
                .setPositiveButton(R.string.yes) { _, _ ->
                    saveWidget(id)
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    getHostActivity()?.finish()
                }
                .setNeutralButton(R.string.cancel, null)
                .show()
        } else {
            // The toast shows only when the host is not the expected activity, since the cast then
            // yields null.
            getHostActivity()?.finish() ?: Toast.makeText(requireContext(), "Cannot find widget info", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A safe cast, so a different host gives null instead of a ClassCastException; requireContext
     * itself throws if the fragment is detached.
     */
    private fun getHostActivity() : ActivityForSettingAppWidgetYearly? {
        return requireContext() as? ActivityForSettingAppWidgetYearly
    }

    /**
     * Renders the preview off the main thread and applies results through nested launches on Main;
     * with showViewsAtFinish the controls are hidden now and made visible only after the header
     * styling finishes.
     */
    fun showThemePreview(themeInfo: ThemeInfo, showViewsAtFinish: Boolean) {
        if (showViewsAtFinish) {
            setControlsVisibility(View.INVISIBLE)
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // Values are captured once, so a later change to currentPosition does not affect a
            // preview already running.
            val year = themeInfo.selectedYear
            val periodType = themeInfo.quarterMode
            val periodIndex = currentPosition
            launch(Dispatchers.Main) {
                binding.progressIndicatorPreviewLoading.show()
            }

            // The day cells are built for the 1-based period (currentPosition 0 becomes 1) and
            // wrapped in a synchronized list before loadCalendarData fills in events for the same
            // period.
            val eventsMap = Collections.synchronizedList(
                widgetHelper.buildDayCells(requireContext(), year, periodType, periodIndex + 1)
            )
            widgetHelper.loadCalendarData(requireContext(), eventsMap, year, periodType, periodIndex + 1)
            // Portrait stacks the periods vertically, so the rendered bitmap is cut into three
            // horizontal bands.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Shadows the outer periodIndex; type 1 uses only today's month, so this choice
                // does not depend on the loaded range.
                val periodIndex = calcPeriodIndex(1, periodType)
                // The bitmap is drawn at the laid-out size of spacePreviewFull, which is why the
                // first preview waits for a global layout pass.
                val spaceWidth = binding.spacePreviewFull.width
                val spaceHeight = binding.spacePreviewFull.height
                val viewBitmap =
                    renderWidgetBitmap(requireContext(), spaceWidth, spaceHeight, eventsMap, themeInfo)
                if (viewBitmap != null) {
                    // The first band starts at y = 0 and is as tall as spacePreviewTop.
                    val topBitmap = Bitmap.createBitmap(
                        viewBitmap,
                        0,
                        0,
                        spaceWidth,
                        binding.spacePreviewTop.height
                    )
                    // Skips the divider between bands: with a top height of 300 px and a line size
                    // of 2.0, the middle band starts at y = 302.
                    val topBitmapHeight =
                        (binding.spacePreviewTop.height + resources.getDimension(R.dimen.yearlyViewLineSize)).toInt()
                    val middleBitmap = Bitmap.createBitmap(
                        viewBitmap,
                        0,
                        topBitmapHeight,
                        spaceWidth,
                        binding.spacePreviewMiddle.height
                    )
                    // Continuing that example with a middle height of 300, the bottom band starts
                    // at 604; with spaceHeight 900 it gets the remaining 296 px.
                    val middleBitmapHeight =
                        (topBitmapHeight+ binding.spacePreviewMiddle.height + resources.getDimension(R.dimen.yearlyViewLineSize)).toInt()
                    val bottomBitmap = Bitmap.createBitmap(
                        viewBitmap,
                        0,
                        middleBitmapHeight,
                        spaceWidth,
                        spaceHeight - middleBitmapHeight
                    )

                    launch(Dispatchers.Main) {
                        // imageViewPreview3 receives the band for the current period (top, middle
                        // or bottom), paired with the delegate transition that starts from that
                        // position.
                        when (periodIndex) {
                            0 -> {
                                binding.imageViewPreview3.setImageBitmap(topBitmap)
                                binding.imageViewPreview2.setImageBitmap(middleBitmap)
                                binding.imageViewPreview1.setImageBitmap(bottomBitmap)
                                binding.motionLayout.setTransition(R.id.transitionDelegateTop)
                            }

                            1 -> {
                                binding.imageViewPreview1.setImageBitmap(topBitmap)
                                binding.imageViewPreview3.setImageBitmap(middleBitmap)
                                binding.imageViewPreview2.setImageBitmap(bottomBitmap)
                                binding.motionLayout.setTransition(R.id.transitionDelegateMiddle)
                            }

                            else -> {
                                binding.imageViewPreview1.setImageBitmap(topBitmap)
                                binding.imageViewPreview2.setImageBitmap(middleBitmap)
                                binding.imageViewPreview3.setImageBitmap(bottomBitmap)
                                binding.motionLayout.setTransition(R.id.transitionDelegateBottom)
                            }
                        }
                    }
                }
            } else {
                // Landscape places the periods side by side, so the bitmap is cut into vertical
                // columns instead.
                val spaceWidth = binding.spacePreviewFull.width
                val spaceHeight = binding.spacePreviewFull.height
                val viewBitmap =
                    renderWidgetBitmap(requireContext(), spaceWidth, spaceHeight, eventsMap, themeInfo)
                if (viewBitmap != null) {
                    // Period type 0 uses two columns; spacePreviewTopForQuarterModeFull is
                    // nullable in the binding, so the landscape layout must contain it or the !!
                    // throws.
                    if (periodType == 0) {//year
                        // Type 2 looks at the months of the first and last loaded day cells, so
                        // eventsMap must not be empty or first() throws.
                        val periodIndex = calcPeriodIndex(2, periodType, Pair(eventsMap.first().date, eventsMap.last().date))
                        val topBitmap = Bitmap.createBitmap(
                            viewBitmap,
                            0,
                            0,
                            binding.spacePreviewTopForQuarterModeFull!!.width,
                            spaceHeight
                        )
                        // The right column starts past the left column plus one divider line and
                        // takes the rest of the bitmap width.
                        val bottomBitmapWidth =
                            (binding.spacePreviewTopForQuarterModeFull!!.width + resources.getDimension(R.dimen.yearlyViewLineSize)).toInt()
                        val bottomBitmap = Bitmap.createBitmap(
                            viewBitmap,
                            bottomBitmapWidth,
                            0,
                            viewBitmap.width - bottomBitmapWidth,
                            spaceHeight
                        )

                        launch(Dispatchers.Main) {
                            // As in portrait, imageViewPreview3 holds the current period's column
                            // and the transition matches it.
                            if (periodIndex == 0) {
                                binding.motionLayout.setTransition(R.id.transitionQuarterModeFullDelegateTop)
                                binding.imageViewPreview3.setImageBitmap(topBitmap)
                                binding.imageViewPreview1.setImageBitmap(bottomBitmap)
                            } else {
                                binding.motionLayout.setTransition(R.id.transitionQuarterModeFullDelegateBottom)
                                binding.imageViewPreview1.setImageBitmap(topBitmap)
                                binding.imageViewPreview3.setImageBitmap(bottomBitmap)
                            }
                        }
                    } else {
                        // Other period types use three columns and choose among three delegate
                        // transitions by index.
                        val periodIndex = calcPeriodIndex(2, periodType, Pair(eventsMap.first().date, eventsMap.last().date))
                        launch(Dispatchers.Main) {
                            when(periodIndex) {
                                0 -> binding.motionLayout.setTransition(R.id.transitionDelegateTop)
                                1 -> binding.motionLayout.setTransition(R.id.transitionDelegateMiddle)
                                2 -> binding.motionLayout.setTransition(R.id.transitionDelegateBottom)
                            }
                            // Slicing is moved to Default, and spacePreviewMiddle's measured width
                            // is the width of each of the first two columns.
                            launch(Dispatchers.Default) {
                                val size =
                                    binding.spacePreviewMiddle.measuredWidth
                                val bitmap = Bitmap.createBitmap(viewBitmap, 0, 0, size, spaceHeight)
                                val halfBitmap = Bitmap.createBitmap(
                                    viewBitmap,
                                    (size + resources.getDimension(R.dimen.yearlyViewLineSize)).toInt(),
                                    0,
                                    size,
                                    spaceHeight
                                )
                                val quarterBitmap = Bitmap.createBitmap(
                                    viewBitmap,
                                    ((size + resources.getDimension(R.dimen.yearlyViewLineSize)) * 2).toInt(),
                                    0,
                                    viewBitmap.width - ((size + resources.getDimension(R.dimen.yearlyViewLineSize)) * 2).toInt(),
                                    spaceHeight
                                )

                                launch(Dispatchers.Main) {
                                    // imageViewPreview3 gets the current column (first, second or
                                    // third); an index outside 0..2 leaves all three image views
                                    // unchanged.
                                    when (periodIndex) {
                                        0 -> {
                                            binding.imageViewPreview3.setImageBitmap(bitmap)
                                            binding.imageViewPreview1.setImageBitmap(halfBitmap)
                                            binding.imageViewPreview2.setImageBitmap(quarterBitmap)
                                        }

                                        1 -> {
                                            binding.imageViewPreview1.setImageBitmap(bitmap)
                                            binding.imageViewPreview3.setImageBitmap(halfBitmap)
                                            binding.imageViewPreview2.setImageBitmap(quarterBitmap)
                                        }

                                        2 -> {
                                            binding.imageViewPreview1.setImageBitmap(bitmap)
                                            binding.imageViewPreview2.setImageBitmap(halfBitmap)
                                            binding.imageViewPreview3.setImageBitmap(quarterBitmap)
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // Header styling runs on Main once this IO coroutine has finished the slicing above.
            launch(Dispatchers.Main) {
                binding.includePreviewTitle.root.visibility = View.VISIBLE

                // Converts the theme's dp radius to pixels, for example 8 dp at density 2.0 gives
                // 16 px; only the title's top corners are rounded.
                var cornerRadius =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        themeInfo.widgetCornerRadius.toFloat(),
                        resources.displayMetrics
                    )
                binding.includePreviewTitle.imageViewTitle.shapeAppearanceModel =
                    ShapeAppearanceModel().toBuilder().setTopLeftCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    ).setTopRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    ).build()
                binding.includePreviewTitle.imageViewTitle.setImageResource(R.drawable.solid_background)
                // The pair gives an alpha in 0..255 as its first value and a parseable color
                // string as its second; a first value of 128 gives view alpha 128/255, about 0.50.
                val pair = colorWithAlphaHexPair(themeInfo.headerColor, themeInfo.backgroundOpacity)
                binding.includePreviewTitle.imageViewTitle.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor(pair.second),
                        BlendModeCompat.SRC_ATOP
                    )
                )
                binding.includePreviewTitle.imageViewTitle.alpha = pair.first.toFloat() / 255f
                // Uses the captured currentPosition, not the shadowed indexes computed for
                // slicing.
                binding.includePreviewTitle.textViewTitle.text = formatQuarterLabel(periodType, year, periodIndex)

                binding.viewLineBottomOfHeader.isVisible = themeInfo.showLineBottomOfHeader

                // Both band dividers share monthAreaBorderColor at lineOpacity, while the header
                // line uses its own color.
                binding.viewLineBottomOfPreviewTop.setBackgroundColor(colorWithAlphaPercent(themeInfo.monthAreaBorderColor, themeInfo.lineOpacity))
                binding.viewLineBottomOfPreviewMiddle.setBackgroundColor(colorWithAlphaPercent(themeInfo.monthAreaBorderColor, themeInfo.lineOpacity))

                binding.viewLineBottomOfHeader.setBackgroundColor(colorWithAlphaPercent(themeInfo.lineBottomOfHeaderColor, themeInfo.lineOpacity))
                val colorStateList = ColorStateList.valueOf(colorWithAlphaPercent(themeInfo.headerIconColor, themeInfo.textAndIconOpacity))
                binding.includePreviewTitle.imageViewToday.imageTintList = colorStateList
                binding.includePreviewTitle.imageViewAdd.imageTintList = colorStateList
                binding.includePreviewTitle.imageViewPrevious.imageTintList = colorStateList
                binding.includePreviewTitle.imageViewNext.imageTintList = colorStateList
                binding.includePreviewTitle.imageViewSetting.imageTintList = colorStateList
                binding.includePreviewTitle.textViewTitle.setTextColor(colorWithAlphaPercent(themeInfo.headerTextColor, themeInfo.textAndIconOpacity))
                // textSize is a percentage of the base dimension: 120 makes the title 1.2 times
                // appWidgetTitleTextSize.
                binding.includePreviewTitle.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.appWidgetTitleTextSize) * (themeInfo.textSize/100f))
                // Once the MotionLayout has fully progressed, imageViewPreview3 gets square bottom
                // corners; otherwise it keeps the widget radius.
                cornerRadius = if (binding.motionLayout.progress>=1) 0f else cornerRadius
                binding.imageViewPreview3.shapeAppearanceModel =
                    ShapeAppearanceModel().toBuilder().setBottomLeftCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    ).setBottomRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    ).build()
                // The spinner hides and the title shows here, after all styling is set.
                binding.progressIndicatorPreviewLoading.hide()
                binding.includePreviewTitle.root.visibility = View.VISIBLE
                if (showViewsAtFinish) {
                    setControlsVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Configures an offscreen ScheduleYearlyView in widget mode with the theme and quarter mode,
     * feeds it the day cells, and captures it at the given size; a null result makes the caller
     * skip slicing.
     */
    private fun renderWidgetBitmap(
        context: Context,
        width: Int,
        height: Int,
        eventsMap: List<DayInfoForYearly>,
        themeInfo: ThemeInfo
    ): Bitmap? {
        val scheduleYearlyView = ScheduleYearlyView(context).apply {
            includePaddingStartEndAndBottom = false
            scheduleYearlyTheme = themeInfo
            appWidgetMode = true
            quarterMode = themeInfo.quarterMode
            this.setItemsAndRefresh(eventsMap)
        }
        return scheduleYearlyView.captureViewBitmap(width, height)
    }

    /**
     * Inflates without attaching to the container, as fragments require.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingAppWidgetYearlyFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, any access through binding throws.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters the back callback so the activity's dispatcher stops calling into a detached
        // fragment.
        backPressedCallback.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the plain key "appWidgetId" with default 0, so a missing extra gives 0 rather than
        // null.
        appWidgetId = getHostActivity()?.intent?.extras?.getInt("appWidgetId", 0)

        // On recreation both the edited theme and the baseline come back from the bundle; a
        // missing or wrongly typed entry leaves the field as it was.
        if (savedInstanceState != null) {
            // API 33 and later use the typed getSerializable overload; older versions cast the
            // result of the deprecated one.
            val savedTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable("themeInfo", ThemeInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable("themeInfo") as? ThemeInfo
            }
            if (savedTheme != null) {
                themeInfo = savedTheme
            }
            val saveOldTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable("oldThemeInfo", ThemeInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable("oldThemeInfo") as? ThemeInfo
            }
            if (saveOldTheme != null) {
                oldThemeInfo = saveOldTheme
            }
        }

        // Loading needs a widget id, and the database work runs on IO.
        appWidgetId?.let { id ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Themes with theme -1 are also kept in previewThemeInfo, whether restored or
                // loaded.
                themeInfo?.let { existingTheme ->
                    if (existingTheme.theme == -1) {
                        previewThemeInfo = existingTheme
                    }
                } ?: run {
                    // A stored row with a theme other than -1 is rebuilt from the provider,
                    // keeping its quarterMode, selectedYear and selectedQuarterIndex. With no stored row, a default
                    // theme is built: theme 0, quarterMode 0, this year and index 0.
                    themeInfo = MyRoomDatabase.getDatabase(requireContext()).getYearlyThemeDao().findByAppWidgetId(id)?.let { currentTheme ->
                        if (currentTheme.theme == -1) {
                            previewThemeInfo = currentTheme
                            currentTheme
                        } else {
                            CalendarThemeProvider(requireContext()).buildTheme(
                                themeId = currentTheme.theme,
                                widgetId = id,
                                type = currentTheme.quarterMode,
                                year = currentTheme.selectedYear,
                                periodIndex = currentTheme.selectedQuarterIndex
                            )
                        }
                    } ?: CalendarThemeProvider(requireContext()).buildTheme(
                        themeId = 0,
                        widgetId = id,
                        type = 0,
                        year = currentYear,
                        periodIndex = 0
                    )

                }
                // Keeps a restored baseline if there is one, so a rotation does not turn the
                // edited theme into the baseline; otherwise snapshots the freshly loaded theme.
                oldThemeInfo = oldThemeInfo?: themeInfo?.copy()
                themeInfo?.let {
                    // Must run before the preview starts, because showThemePreview reads
                    // currentPosition.
                    updateCurrentPosition(it.quarterMode)
                    // The pager, listeners and layout hook touch views, so they run on Main.
                    launch(Dispatchers.Main) {
                        setupViewPager()
                        bindClickListeners()
                        // The preview waits for the layout pass the new pager requests, so
                        // spacePreviewFull has its real size. The listener removes itself so it
                        // runs once.
                        binding.spacePreviewFull.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                showThemePreview(it, false)
                                binding.spacePreviewFull.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
                    }

                }
            }
        }
        // Only onTransitionChange does work: it animates the bottom corner radii of the preview
        // image views as the MotionLayout moves between delegate positions.
        binding.motionLayout.setTransitionListener(object : MotionLayout.TransitionListener{
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                themeInfo?.let {
                    val cornerRadius =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            it.widgetCornerRadius.toFloat(),
                            resources.displayMetrics
                        )
                    // Doubles progress (the division by 1 has no effect), so the corners finish
                    // changing halfway through the transition: at progress 0.25 both the top and
                    // bottom values are 0.5 times the radius, and from 0.5 on the top value is the
                    // full radius and the bottom value is 0.
                    val progressCon = progress.times(2f).div(1f)
                    val progressCornerTop = progressCon.coerceAtMost(1f).times(cornerRadius)
                    val progressCornerBottom = (1f-progressCon).coerceAtLeast(0f).times(cornerRadius)

                    // The landscape and portrait layouts have different start states, so each
                    // chooses its own corner updates by the transition's start id.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        when (startId) {
                            // From the top delegate, imageViewPreview3 keeps its left corner and
                            // loses its right one, while imageViewPreview1 keeps a square left and
                            // a rounded right corner.
                            R.id.startDelegateTop -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .build()
                                )
                            }
                            // From the middle delegate, imageViewPreview3 loses both bottom
                            // corners as it moves, while its neighbours keep their outer corners
                            // rounded.
                            R.id.startDelegateMiddle -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .build()
                                )

                                binding.imageViewPreview2.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .build()
                                )
                            }
                            // From the bottom delegate, imageViewPreview3 keeps its right corner
                            // and loses its left one; imageViewPreview2 sits between the other two
                            // and stays square.
                            R.id.startDelegateBottom -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .build()
                                )

                                binding.imageViewPreview2.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .build()
                                )
                            }
                            // In two-column mode from the left position, imageViewPreview3's right
                            // corner shrinks while imageViewPreview1's right corner grows to the
                            // full radius.
                            R.id.startQuarterModeFullDelegateTop -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .build()
                                )
                            }
                            // Mirrors the case above: the left corners shrink on imageViewPreview3
                            // and grow on imageViewPreview1.
                            R.id.startQuarterModeFullDelegateBottom -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            cornerRadius
                                        )
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            0f
                                        )
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .build()
                                )
                            }
                        }
                    } else {
                        // In portrait only the top and middle start states are handled; the view
                        // moving in grows its corners while imageViewPreview3 loses its own, and
                        // other start ids change nothing.
                        when (startId) {
                            R.id.startDelegateTop -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .build()
                                )

                                binding.imageViewPreview1.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .build()
                                )
                            }
                            R.id.startDelegateMiddle -> {
                                binding.imageViewPreview3.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerBottom
                                        )
                                        .build()
                                )

                                binding.imageViewPreview2.setShapeAppearanceModel(
                                    ShapeAppearanceModel().toBuilder()
                                        .setBottomLeftCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .setBottomRightCorner(
                                            CornerFamily.ROUNDED,
                                            progressCornerTop
                                        )
                                        .build()
                                )
                            }
                        }
                    }
                }
            }

            // Left empty; the interface requires these overrides.
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
        // Runs at the end so its colors override the inflated defaults.
        applyDarkTheme()
    }

    /**
     * Period type 0 (a whole year) has only position 0; other types ask getPeriodIndex which
     * period today falls in.
     */
    fun updateCurrentPosition(periodType: Int) {
        val calendarToday = Calendar.getInstance()
        currentPosition = if (periodType == 0) 0 else getPeriodIndex(calendarToday, periodType)
    }

    private fun bindClickListeners() {
        // With no widget id the button only finishes; otherwise a blocking dialog covers the save
        // and is dismissed on Main afterwards.
        binding.buttonSave.setOnClickListener {
            appWidgetId?.let { widgetId->
                val dialog = BlockingDialogFragment()
                dialog.show(childFragmentManager, null)
                lifecycleScope.launch(Dispatchers.IO) {
                    themeInfo?.let { themeInfo ->
                        if (oldThemeInfo == null ||oldThemeInfo?.quarterMode != themeInfo.quarterMode) {
                            val calendar = Calendar.getInstance()
                            themeInfo.selectedYear = calendar.get(Calendar.YEAR)
                            themeInfo.selectedQuarterIndex = getPeriodIndex(calendar, themeInfo.quarterMode)
                        }

                        // upsert inserts or replaces the row for this theme, so saving twice does
                        // not duplicate it.
                        MyRoomDatabase.getDatabase(requireContext()).getYearlyThemeDao()
                            .upsert(themeInfo)
                        // App widget configuration activities return RESULT_OK with
                        // EXTRA_APPWIDGET_ID so the host keeps the widget.
                        Intent().also { intent ->
                            intent.putExtra(EXTRA_APPWIDGET_ID, widgetId)
                            getHostActivity()?.setResult(RESULT_OK, intent)
                        }
                        updateYearlyWidgets(requireContext(), intArrayOf(widgetId))
                    }
                    // Dismiss and finish also run when themeInfo is null, in which case nothing is
                    // saved.
                    this.launch(Dispatchers.Main) {
                        dialog.dismiss()
                        getHostActivity()?.finish()
                    }
                }
            } ?: getHostActivity()?.finish()
        }
        // Cancel follows the same path as the back button.
        binding.buttonCancel.setOnClickListener {
            confirmDiscard()
        }
    }

    private fun setupViewPager() {
        themeInfo?.let {
            // The adapter gets this fragment and the edited theme; nothing is set up while
            // themeInfo is null.
            binding.viewPager.adapter =
                ThemeSettingAdapter(requireContext(), this, it)
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { view, position ->
                view.text = when (position) {
                    0 -> resources.getString(R.string.general)
                    1 -> resources.getString(R.string.background)
                    2 -> resources.getString(R.string.line)
                    3 -> resources.getString(R.string.font_and_icon)
                    else -> null
                }
            }.attach()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null theme is stored as null, and the restore path then leaves the field untouched.
        outState.putSerializable("themeInfo", themeInfo)
        outState.putSerializable("oldThemeInfo", oldThemeInfo)
    }

    private fun applyDarkTheme() {
        // Only the preference value 0 recolors the menu, buttons and tabs; other values keep the
        // layout's own colors.
        if (getWidgetThemeFromPrefs(requireContext()) == 0) {
            binding.layoutMenu.backgroundTintList = ColorStateList.valueOf(
                Color.parseColor("#303030")
            )

            binding.buttonCancel.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    resources.getColor(R.color.primary_black, null),
                    BlendModeCompat.SRC_ATOP
                )

            binding.buttonSave.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.primary_black, null))

            binding.tabLayout.apply {
                setBackgroundColor(
                    Color.parseColor("#303030")
                )
                setSelectedTabIndicatorColor(
                    resources.getColor(
                        R.color.colorPrimaryBlack,
                        null
                    )
                )
                setTabTextColors(
                    Color.parseColor("#c9ffffff"),
                    Color.parseColor("#ffffffff")
                )
            }

            // Nullable in the binding, so the safe call skips it in layouts without this view.
            binding.viewSplitPagerAndButtons?.setBackgroundColor(
                Color.parseColor("#2d2e2e")
            )
        }
    }

    /**
     * Gives the zero-based slot of today's month. Type 1 uses today's month alone and never reads
     * range; any other type compares today's month with the months of the range dates.
     */
    private fun calcPeriodIndex(
        type: Int,
        periodType: Int,
        range: Pair<String, String> = Pair("", "")
    ): Int {
        var periodIndex = 2

        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        if (type == 1) {
            val numberMonth = when (periodType) {
                1 -> 6// halfYear
                2 -> 3//quarter
                else -> 12
            }
            val quarters = when (periodType) {
                1 -> 2// halfYear
                2 -> 1//quarter
                else -> 4
            }
            // Examples: quarters (period type 2) give month % 3, so May (4) gives 1; half years
            // give (month % 6) / 2, so May gives 2; a full year gives month / 4, so October (9)
            // gives 2.
            periodIndex = (currentMonth % numberMonth) / quarters
        } else {
            // The months of the first and last loaded dates bound the set of months tested.
            val startMonth = Calendar.getInstance().let { calendar ->
                calendar.timeInMillis = parseDateToCalendar(range.first).timeInMillis
                calendar.get(Calendar.MONTH)
            }
            val endMonth = Calendar.getInstance().let { calendar ->
                calendar.timeInMillis = parseDateToCalendar(range.second).timeInMillis
                calendar.get(Calendar.MONTH)
            }
            // Half-year range: months with month % 3 == 0 give 0 and those with month % 3 == 1
            // give 1. For the range 0..5, {0,3} give 0 and {1,4} give 1, so May gives 1; anything
            // else, including an empty range when end < start, gives 2.
            when (periodType) {
                1 -> {
                    val firstList = mutableListOf<Int>()
                    val secondList = mutableListOf<Int>()
                    IntRange(startMonth, endMonth).forEach { month->
                        if (month % 3 == 0) {
                            firstList.add(month)
                        } else if (month % 3 == 1) {
                            secondList.add(month)
                        }
                    }
                    periodIndex = if (firstList.contains(currentMonth)) {
                        0
                    } else if (secondList.contains(currentMonth)) {
                        1
                    } else {
                        2
                    }
                }
                // Year range: months with month % 4 < 2 give 0. Over 0..11 those are
                // {0,1,4,5,8,9}, so June (5) gives 0 and July (6) gives 1.
                0 -> {
                    val firstList = mutableListOf<Int>()
                    IntRange(startMonth, endMonth).forEach { month->
                        if (month % 4 < 2) {
                            firstList.add(month)
                        }
                    }
                    periodIndex = if (firstList.contains(currentMonth)) {
                        0
                    } else {
                        1
                    }
                }
                // Quarter range: the first month gives 0, the last gives 2, and any other month
                // (including one outside the range) gives 1; for the range 3..5, May (4) gives 1.
                2 -> {
                    periodIndex = if (currentMonth == startMonth) {
                        0
                    } else if (currentMonth == endMonth) {
                        2
                    } else {
                        1
                    }
                }
                else -> return 0
            }
        }

        return periodIndex
    }

    /**
     * Toggles the title, divider lines and all three preview images together, so a half-drawn
     * preview is never shown.
     */
    private fun setControlsVisibility(visibility: Int) {
        binding.includePreviewTitle.root.visibility = visibility
        binding.viewLineBottomOfHeader.visibility = visibility
        binding.viewLineBottomOfPreviewTop.visibility = visibility
        binding.viewLineBottomOfPreviewMiddle.visibility = visibility
        binding.imageViewPreview1.visibility = visibility
        binding.imageViewPreview2.visibility = visibility
        binding.imageViewPreview3.visibility = visibility
    }

    /**
     * Saves from the discard dialog. Only when no row exists yet for this widget is
     * selectedQuarterIndex set to currentPosition, and unlike the save button it never resets year
     * or index on a period type change.
     */
    private fun saveWidget(appWidgetId: Int) {
        val dialogFragment = BlockingDialogFragment()
        dialogFragment.show(childFragmentManager, null)
        lifecycleScope.launch(Dispatchers.IO) {
            MyRoomDatabase.getDatabase(requireContext()).getYearlyThemeDao()
                .findByAppWidgetId(appWidgetId) ?: themeInfo?.let { themeInfo->
                    themeInfo.selectedQuarterIndex = currentPosition
            }
            // Same completion as the save button: upsert, return RESULT_OK with the widget id, and
            // refresh that widget.
            themeInfo?.let { themeInfo->
                MyRoomDatabase.getDatabase(requireContext()).getYearlyThemeDao().upsert(themeInfo)
                Intent().also { intent ->
                    intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
                    getHostActivity()?.setResult(RESULT_OK, intent)
                }
                updateYearlyWidgets(requireContext(), intArrayOf(appWidgetId))
            }
            // Dismiss and finish on Main even if themeInfo was null and nothing was written.
            this.launch(Dispatchers.Main) {
                dialogFragment.dismiss()
                getHostActivity()?.finish()
            }
        }

    }
}
