/*
 * Runs the configuration screen for one monthly home-screen widget. It resolves a theme for the
 * widget id in the hosting activity's intent, gives it to a settings pager for editing, and draws
 * a live preview of the current month from that theme. onViewCreated loads the theme on an IO
 * coroutine, then on the main thread builds the pager, wires the buttons and waits for the first
 * layout pass before drawing, because preview bitmaps are sized from measured views. themeInfo is
 * the working theme and oldThemeInfo the first-loaded snapshot; when they differ, back or cancel
 * asks whether to save. Saving upserts the theme, returns RESULT_OK with the widget id and
 * triggers a widget update.
 */
package my.appWidget.monthly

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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

import app.calendar3.DateTextFormatter
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import app.calendar3.compareDates
import app.calendar3.captureViewBitmap
import app.calendar3.daysBetween
import app.calendar3.getWeekdayItemsFromStart
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.parseDateToCalendar
import widget.updateMonthlyWidgets

import my.Frank.R
import my.db.MyRoomDatabase
import my.frank.schedule.common.util.getDatesArray2
import my.frank.schedule.common.util.putItems2
import my.frank.schedule.monthly.view.ScheduleMonthlyContentView
import my.frank.schedule.monthly.view.ScheduleMonthlyView

import app.binding.SettingAppWidgetMonthlyBinding
import app.binding.PreviewTitleBinding
import app.binding.ImageBackgroundSevenTextBinding

import app.inputform.BlockingDialogFragment

import calendar.model.DayInfoForMonthly
import calendar.model.WeekItem

import settings.SettingsAdapter
import settings.ScheduleThemeProvider

import app.schedule.theme.ScheduleMonthlyTheme

/**
 * The screen is split across three coroutine stages: loading on Dispatchers.IO, view work on
 * Dispatchers.Main, and preview rendering that renders bitmaps on IO and then applies them on
 * Main.
 */
class FragmentSettingAppWidgetMonthly2: Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroy. The binding getter throws NullPointerException
     * whenever this is null, so every use, including those inside coroutines, must run while it is
     * set.
     */
    private var _binding: SettingAppWidgetMonthlyBinding?= null
    private val binding get() = _binding!!
    /**
     * The theme being edited. setupViewPager passes it to SettingsAdapter, and the preview, the
     * transition listener, saving and the unsaved-changes check all read it through getThemeInfo.
     */
    private var themeInfo: ScheduleMonthlyTheme?= null
    /**
     * Snapshot of the theme as first resolved, or as restored from saved state.
     * showExitConfirmation compares it with themeInfo using !=, so the result depends on
     * ScheduleMonthlyTheme's equals.
     */
    private var oldThemeInfo: ScheduleMonthlyTheme? = null
    /**
     * Set only when the resolved theme has theme == -1. It is not written to onSaveInstanceState,
     * so after recreation it is set again only if the restored theme is custom.
     */
    private var pendingThemeInfo: ScheduleMonthlyTheme? = null
    /**
     * Starts as INVALID_APPWIDGET_ID and is replaced in onViewCreated. It becomes null only when
     * the activity, its intent or its extras are missing. Extras without the key give
     * INVALID_APPWIDGET_ID.
     */
    private var appWidgetId: Int?= AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Both values are taken when the fragment object is created. currentMonth is zero-based, as
     * Calendar.MONTH is. They are used only for the default theme.
     */
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    private val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
    private lateinit var backPressedCallback : OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Enabled from the start (true), so the system back action goes to showExitConfirmation
        // instead of closing the activity directly.
        backPressedCallback = object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                showExitConfirmation()
            }
        }

        // Passing this fragment as the LifecycleOwner makes the dispatcher treat the callback as
        // active only while the fragment is started, and drop it when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SettingAppWidgetMonthlyBinding.inflate(inflater, container, false)

        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()

        _binding = null
    }

    override fun onDetach() {
        super.onDetach()

        // Removes the back callback so it cannot reach showExitConfirmation after the fragment has
        // left its activity.
        backPressedCallback.remove()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both themes are stored as Serializable under the keys that onViewCreated reads back.
        // appWidgetId is not saved, because it is read again from the activity intent.
        outState.putSerializable("themeInfo", themeInfo)
        outState.putSerializable("oldThemeInfo", oldThemeInfo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // widgetActivity is null when the context is not ActivityForSettingAppWidgetMonthly2. The
        // chain then leaves appWidgetId null, and the load below is skipped.
        val intent = widgetActivity?.intent
        val extras = intent?.extras
        appWidgetId = extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        savedInstanceState?.let {
            // From API 33 (TIRAMISU) the class-checked getSerializable overload is used. Older
            // versions use the untyped call, where as? yields null if the stored object is of
            // another type.
            val themeInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                it.getSerializable("themeInfo", ScheduleMonthlyTheme::class.java)
            }else{
                it.getSerializable("themeInfo") as? ScheduleMonthlyTheme
            }

            // A restored value is copied into the field only when it is present, so a missing key
            // never overwrites a theme that is already set.
            themeInfo?.let{
                this.themeInfo = themeInfo
            }

            val oldThemeInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                it.getSerializable("oldThemeInfo", ScheduleMonthlyTheme::class.java)
            }else{
                it.getSerializable("oldThemeInfo") as? ScheduleMonthlyTheme
            }

            oldThemeInfo?.let{
                this.oldThemeInfo = oldThemeInfo
            }
        }

        // With a null id nothing below runs: no theme is loaded, the pager gets no adapter and the
        // buttons get no listeners. Back still works through the callback, which shows a toast and
        // finishes.
        appWidgetId?.let { appWidgetId ->

            lifecycleScope.launch(Dispatchers.IO) {
                // The theme is resolved in order: a theme already in memory (restored from saved
                // state), then the stored row for this widget id, then a new default theme. A
                // custom theme (theme -1) is used as is and also kept as pending, the custom entry
                // of the preset list; a stored preset is rebuilt from its number.
                val myTheme = getThemeInfo()?.let { myTheme ->
                    if(myTheme.theme == -1){
                        setPendingThemeInfo(myTheme)
                    }
                    myTheme
                } ?:
                MyRoomDatabase.getDatabase(requireContext()).getMonthlyThemeDao().getByAppWidgetId(appWidgetId)?.let { myTheme ->
                    if(myTheme.theme == -1){
                        setPendingThemeInfo(myTheme)
                        myTheme
                    }else{
                        // Builds a fresh preset theme from the stored preset number. The stored
                        // selectedMonth minus one goes in the slot where the default call below
                        // passes the zero-based currentMonth.
                        ScheduleThemeProvider(requireContext()).createTheme(
                            myTheme.theme, appWidgetId, myTheme.selectedYear, myTheme.selectedMonth - 1,
                            2)
                    }
                } ?:
                ScheduleThemeProvider(requireContext()).createTheme(
                    0, appWidgetId, currentYear, currentMonth,
                    2)

                setThemeInfo(myTheme)
                // A restored snapshot is kept. Otherwise the snapshot is a copy, so that changes
                // made in place to the working theme object do not also show up in it.
                oldThemeInfo = oldThemeInfo ?: myTheme.copy()

                launch(Dispatchers.Main) {

                    // Must follow setThemeInfo, because setupViewPager reads themeInfo and does
                    // nothing while it is null.
                    setupViewPager()

                    registerClickListeners()

                    // The preview is drawn on the first global layout, because refreshPreview
                    // sizes its bitmaps from view widths and heights, which are 0 before layout.
                    // The listener removes itself after one call, so later redraws must call
                    // refreshPreview directly.
                    binding.viewLineBottomOfHeaderFull.viewTreeObserver.takeIf {
                        it.isAlive
                    }?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            refreshPreview(myTheme, false)

                            if(binding.viewLineBottomOfHeaderFull.viewTreeObserver.isAlive){
                                binding.viewLineBottomOfHeaderFull.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        }
                    })
                }
            }
        }

        // Animates the bottom corners of the two portrait preview layers while the MotionLayout
        // moves between its states. The corner size comes from the current theme's
        // widgetCornerRadius.
        binding.motionLayout.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
                getThemeInfo()?.let{ myTheme ->
                    val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, myTheme.widgetCornerRadius.toFloat(), resources.displayMetrics)
                    // Doubling the progress makes the corner swap finish halfway through the
                    // transition. At progress 0.25, both factors are 0.5. At 0.5, factor 1 is 1
                    // and factor 2 is 0. At 0.75, factor 1 is 1.5 and is clamped to 1, while
                    // factor 2 is -0.5 and is clamped to 0.
                    val backgroundRadius1 = (progress * 2f / 1f)
                    val backgroundRadius2 = ((1f) - backgroundRadius1)
                    val animatedCornerRadius1 = cornerRadius * (if(backgroundRadius1 > 1f) 1f else backgroundRadius1)
                    val animatedCornerRadius2 = cornerRadius * (if(backgroundRadius2 < 0f) 0f else backgroundRadius2)

                    // Corners are animated only in portrait and only for the transition that
                    // starts at startDelegateTop. Other transitions leave the shapes as
                    // refreshPreview last set them.
                    if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                        if(startId == R.id.startDelegateTop){
                            // Layer 2 goes from full corners to square corners, and layer 1 goes
                            // from square to full. Only the bottom corners are set, so the top
                            // corners stay at the default of the new model.
                            binding.imageViewPreview2?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(0, animatedCornerRadius2)
                                .setBottomRightCorner(0, animatedCornerRadius2)
                                .build()

                            binding.imageViewPreview1?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(0, animatedCornerRadius1)
                                .setBottomRightCorner(0, animatedCornerRadius1)
                                .build()

                            binding.imageViewPreviewContent2?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(0, animatedCornerRadius2)
                                .setBottomRightCorner(0, animatedCornerRadius2)
                                .build()

                            binding.imageViewPreviewContent1?.shapeAppearanceModel = ShapeAppearanceModel()
                                .toBuilder()
                                .setBottomLeftCorner(0, animatedCornerRadius1)
                                .setBottomRightCorner(0, animatedCornerRadius1)
                                .build()
                        }
                    }
                }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            }
        })

        // Only when getWidgetThemeFromPrefs returns 0 are the header, buttons, tabs and split line
        // recoloured with fixed colours.
        if(getWidgetThemeFromPrefs(requireContext()) == 0){
            binding.spaceExpandedMenuAreaForQuarterModeFull.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#303030"))

            // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the icon keeps
            // its shape.
            binding.buttonCancel.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    resources.getColor(R.color.primary_black, null),
                    BlendModeCompat.SRC_ATOP)
            )

            binding.buttonSave.backgroundTintList = ColorStateList.valueOf(
                resources.getColor(R.color.primary_black, null))

            binding.tabLayout.apply{
                setTabTextColors(
                    Color.parseColor("#c1c1c1"),
                    Color.parseColor("#ffffff")
                )
            }

            binding.tabLayout.apply{
                setBackgroundColor(Color.parseColor("#303030"))

                setSelectedTabIndicatorColor(
                    resources.getColor(R.color.colorPrimaryBlack, null)
                )

                setTabTextColors(
                    Color.parseColor("#c9ffffff"),
                    Color.parseColor("#ffffffff")
                )
            }

            // Nullable binding properties, here and elsewhere in this class, belong to views that
            // exist in only some layout variants. The call is skipped when the view is absent.
            binding.viewSplitPagerAndButtons?.let{ view ->
                view.setBackgroundColor(Color.parseColor("#2d2e2e"))
            }
        }
    }

    private fun setupViewPager(){
        themeInfo?.let { themeInfo ->
            binding.viewPager.adapter = SettingsAdapter(requireContext(), this, themeInfo)
            // Titles the first four tab positions. Any further position gets null text.
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                tab.text = when (position) {
                    0 -> resources.getString(R.string.general)
                    1 -> resources.getString(R.string.background)
                    2 -> resources.getString(R.string.line)
                    3 -> resources.getString(R.string.font_and_icon)
                    else -> null
                }
            }.attach()
        }
    }

    private fun registerClickListeners(){
        binding.buttonSave.setOnClickListener{
            onSaveClick()
        }
        binding.buttonCancel.setOnClickListener{
            showExitConfirmation()
        }
    }

    /**
     * A null id finishes the activity without calling setResult, so the activity returns whatever
     * result it last set.
     */
    private fun onSaveClick(){
        if (appWidgetId == null) {
            widgetActivity?.finish()
        } else {
            saveWidgetConfig(appWidgetId!!)
        }
    }

    private fun applyWeekTextStyle(binding: ImageBackgroundSevenTextBinding?, myTheme: ScheduleMonthlyTheme, weekItems: List<WeekItem>){
        // The base weekday text size is scaled by menuTextSize as a percentage. For example, 120
        // gives 1.2 times the dimension.
        val weekLabelTextSize = resources.getDimension(R.dimen.weekTextSizeForMonthly) * (myTheme.menuTextSize/100f)
        binding?.let{ binding ->
            binding.root.let{ root ->
                var i = 0

                root.children.forEach{
                    if(it is TextView){
                        it.setTextColor(
                            when(weekItems[i].type) {
                                1 -> colorWithAlphaPercent(myTheme.dayOfWeekSaturdayTextColor, myTheme.textAndIconOpacity)
                                2 -> colorWithAlphaPercent(myTheme.dayOfWeekSundayTextColor, myTheme.textAndIconOpacity)
                                else -> colorWithAlphaPercent(myTheme.dayOfWeekWeekdayTextColor, myTheme.textAndIconOpacity)
                            }
                        )

                        it.setTextSize(TypedValue.COMPLEX_UNIT_PX, weekLabelTextSize)
                        ++i
                    }
                }
            }
        }
    }

    private fun applyDayLabels(binding: ImageBackgroundSevenTextBinding?, weekItems: List<WeekItem>){
        // Fills seven labels by position, so weekItems must hold at least seven entries.
        binding?.let {
            it.textView1.text = weekItems[0].weekString
            it.textView2.text = weekItems[1].weekString
            it.textView3.text = weekItems[2].weekString
            it.textView4.text = weekItems[3].weekString
            it.textView5.text = weekItems[4].weekString
            it.textView6.text = weekItems[5].weekString
            it.textView7.text = weekItems[6].weekString
        }
    }

    /**
     * Paints the weekday strip background and then sets its labels and text style. Opacity is
     * applied through the ImageView's alpha rather than through the tint colour.
     */
    private fun applyLayoutColors(binding: ImageBackgroundSevenTextBinding?, themeColor: Int, alpha: Float, myTheme: ScheduleMonthlyTheme, weekItems: List<WeekItem>){
        binding?.imageViewBackground?.setImageResource(R.drawable.solid_background)
        binding?.imageViewBackground?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColor, BlendModeCompat.SRC_ATOP))
        binding?.imageViewBackground?.alpha = alpha

        applyDayLabels(binding, weekItems)

        applyWeekTextStyle(binding, myTheme, weekItems)
    }

    /**
     * Renders a month grid offscreen. The view is created, typed, themed and filled with day data,
     * then drawn into a bitmap of the given size. refreshPreview calls it from an IO coroutine, so
     * the view is never attached to the window.
     */
    private fun renderMonthlyBitmap(
        context: Context,
        width: Int,
        height: Int,
        dayInfos: List<DayInfoForMonthly>,
        theme: ScheduleMonthlyTheme,
        viewType: Int,
        isSetListHeight: Boolean
    ) : Bitmap {
        val widget = ScheduleMonthlyView(context).apply {
            this.viewType = viewType
            this.scheduleMonthlyTheme = theme
            this.setIncludedLastYIndex(isSetListHeight)
            this.setColorAndAttribute(theme)
            this.setItemsAndRefresh(dayInfos)
        }

        return widget.captureViewBitmap(
            width,
            height
        )
    }

    /**
     * Offscreen counterpart for the content layer. updateItems receives the target width and
     * height, so the content is laid out for the same size as the bitmap it is drawn into.
     */
    private fun renderContentBitmap(
        context: Context,
        width: Int,
        height: Int,
        dayInfos: List<DayInfoForMonthly>,
        theme: ScheduleMonthlyTheme,
        viewType: Int
    ): Bitmap {
        var widget = ScheduleMonthlyContentView(context).apply {
            this.viewType = viewType
            this.scheduleMonthlyTheme = theme
            this.setColorAndAttribute(theme)
            this.updateItems(dayInfos, true, width, height)
        }

        return widget.captureViewBitmap(
            width,
            height
        )
    }

    // 0 when today is in the first half of the month grid, 1 otherwise
    private fun findTodayIndex(items: List<DayInfoForMonthly>): Int{
        // Example: 42 entries give a middle line of 21. Today at index 20 returns 0, and today at
        // index 21 returns 1. If no entry is today, the result is 0; if several are, the last one
        // decides.
        val middleLine = items.size/2

        var todayIndex = 0

        items.forEachIndexed{ i, it ->
            if(it.isToday){
                todayIndex = if(i < middleLine) 0 else 1
            }
        }

        return todayIndex
    }

    /**
     * Public accessors for the working theme and the pending custom theme. The code here reads the
     * working theme through getThemeInfo rather than the field in the listener, the load path and
     * the save path.
     */
    fun getThemeInfo(): ScheduleMonthlyTheme?{
        return themeInfo
    }

    fun setThemeInfo(themeInfo: ScheduleMonthlyTheme?){
        this.themeInfo = themeInfo
    }

    fun getPendingThemeInfo(): ScheduleMonthlyTheme?{
        return pendingThemeInfo
    }

    fun setPendingThemeInfo(myTheme: ScheduleMonthlyTheme?){
        this.pendingThemeInfo = myTheme
    }

    /**
     * Styles one preview title bar. Only the top corners are rounded, so the bar can sit on top of
     * the grid, and the theme colour is applied as a SRC_ATOP tint over a solid drawable with a
     * separate alpha.
     */
    private fun bindPreviewItem(
        binding: PreviewTitleBinding?,
        themeColor: Int,
        alpha: Float,
        cornerRadius: Float,
        year: Int,
        month: Int,
        headerStyle: Int)
    {
        binding?.imageViewTitle?.shapeAppearanceModel =  ShapeAppearanceModel()
            .toBuilder()
            .setTopLeftCorner(
                CornerFamily.ROUNDED,
                cornerRadius)
            .setTopRightCorner(
                CornerFamily.ROUNDED,
                cornerRadius)
            .build()

        binding?.imageViewTitle?.setImageResource(R.drawable.solid_background)
        binding?.imageViewTitle?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColor, BlendModeCompat.SRC_ATOP))
        binding?.imageViewTitle?.alpha = alpha

        // month is a zero-based Calendar month, so one is added before formatting. January, for
        // example, is 0 here and is passed as 1.
        val titleString = DateTextFormatter(requireContext()).formatYearMonth(
            year,
            month + 1)

        // A headerStyle of 0 writes the left-aligned title. Any other value writes the centred
        // one.
        if(headerStyle == 0){
            binding?.textViewTitleAlignLeft?.text = titleString
        }else{
            binding?.textViewTitleAlignCenter?.text = titleString
        }
    }

    /**
     * Draws the preview for the given theme, not the themeInfo field. It returns at once if the
     * fragment is not added, because the work below needs the context and resources.
     */
    fun refreshPreview(themeInfo: ScheduleMonthlyTheme, showProgress: Boolean){
        if(!this.isAdded) return

        if(showProgress){
            // When requested, the portrait preview is hidden during the rebuild and shown again at
            // the end of the final main-thread block.
            setPreviewVisibility(View.INVISIBLE)
        }

        // The preview always shows today's year and month, whatever month the theme has selected.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)

        // Day data and bitmaps are built on Dispatchers.IO. Every binding and view change is
        // posted back to Dispatchers.Main in a child launch.
        lifecycleScope.launch(Dispatchers.IO) {
            launch(Dispatchers.Main) {
                binding.progressIndicatorPreviewLoading.show()
            }

            val dayInfos = getDatesArray2(requireContext(), year, month)
            putItems2(requireContext(), dayInfos, year, month)

            var todayIndex = findTodayIndex(dayInfos)

            if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val viewTypePortrait = 3

                // In portrait, both halves share one size: the width of the header line view and
                // the height of the preview area.
                val doubleTop1Width = binding.viewLineBottomOfHeaderFull.width
                val doubleTop1Height = binding.layoutPreviewArea.height
                val doubleBottom1Width = doubleTop1Width
                val doubleBottom1Height = doubleTop1Height

                val doubleTop1ShowMore = false
                val doubleBottom1ShowMore = true

                // Calendar.SATURDAY is 7, so this keeps indices 0 to 20, the first 21 day cells.
                var doubleTop1Items: List<DayInfoForMonthly>?= dayInfos.let{
                    var list = ArrayList<DayInfoForMonthly>()
                    dayInfos.forEachIndexed{ index, item ->
                        if(index < Calendar.SATURDAY*3){ // 3주간의 item 구함
                            list.add(item)
                        }
                    }

                    list
                }

                val doubleTop1Bitmap = renderMonthlyBitmap(
                    requireContext(),
                    doubleTop1Width,
                    doubleTop1Height,
                    doubleTop1Items!!,
                    themeInfo,
                    viewTypePortrait,
                    doubleTop1ShowMore
                )

                // Cells from index 21 onward. first() below needs at least 22 entries; with 21 or
                // fewer, the list is empty and the call throws NoSuchElementException.
                var doubleBottom1Items: List<DayInfoForMonthly>?= dayInfos.let{
                    var list = ArrayList<DayInfoForMonthly>()
                    dayInfos.forEachIndexed{ index, item ->
                        if(index >= Calendar.SATURDAY*3){ // 3주간 이후의 item 구함
                            list.add(item)
                        }
                    }

                    list
                }

                val firstDate = parseDateToCalendar(doubleBottom1Items!!.first().date)

                // These two Calendar objects are reused for every event. Each pass resets their
                // zone and time, so no state carries over between events.
                val startDay = Calendar.getInstance()
                val endDay = Calendar.getInstance()

                // carry events that run past the top half into the first day of the bottom half
                doubleTop1Items.forEach { dayInfo ->
                    dayInfo.eventList.forEach { scheduleItem ->
                        if(scheduleItem == null) return@forEach

                        // All-day times are read in UTC so the date does not shift by the
                        // device's offset; an all-day end is 00:00 of the day after the event's
                        // last day, so it is moved back one day.
                        val zone = if (scheduleItem.isAllDay) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
                        startDay.timeZone = zone
                        endDay.timeZone = zone
                        startDay.timeInMillis = scheduleItem.begin
                        endDay.timeInMillis = scheduleItem.end
                        if (scheduleItem.isAllDay) endDay.add(Calendar.DATE, -1)

                        // An event counts as reaching the bottom half when its last day is on or
                        // after the first day of the bottom half.
                        if (compareDates(endDay, firstDate) >= 0) {
                            // Shortens the copied event so it is drawn only from the bottom half
                            // onward. If daysBetween returns 2 and rawDayLength is 5,
                            // displayDayLength becomes 3.
                            val dayNumberOfFirstDate = startDay.daysBetween(firstDate)
                            // The copy leaves the original event in the top list unchanged, so the
                            // top bitmap keeps drawing the full span.
                            val newEvent = scheduleItem.copy()

                            newEvent.apply {
                                this.displayDayLength = this.rawDayLength - dayNumberOfFirstDate
                            }

                            // The carried events are appended after the day's own events, on the
                            // first cell of the bottom half.
                            doubleBottom1Items.first().eventList.add(newEvent)
                        }
                    }
                }

                val doubleBottom1Bitmap = renderMonthlyBitmap(
                    requireContext(),
                    doubleBottom1Width,
                    doubleBottom1Height,
                    doubleBottom1Items,
                    themeInfo,
                    viewTypePortrait,
                    doubleBottom1ShowMore
                )

                // The content bitmaps use the same lists as the grids above, so the bottom content
                // also includes the carried events.
                val doubleTop1ContentBitmap = renderContentBitmap(
                    requireContext(),
                    doubleTop1Width,
                    doubleTop1Height,
                    doubleTop1Items,
                    themeInfo,
                    viewTypePortrait)

                val doubleBottom1ContentBitmap = renderContentBitmap(
                    requireContext(),
                    doubleBottom1Width,
                    doubleBottom1Height,
                    doubleBottom1Items,
                    themeInfo,
                    viewTypePortrait)

                launch(Dispatchers.Main) {
                    // When today is in the first half, the top rows go to layer 2 and the bottom
                    // rows to layer 1, with the transition starting at the top state. Otherwise
                    // the layers swap and the bottom transition is used.
                    if(todayIndex == 0){
                        binding.imageViewPreview2?.setImageBitmap(doubleTop1Bitmap)
                        binding.imageViewPreview1?.setImageBitmap(doubleBottom1Bitmap)

                        binding.imageViewPreviewContent2?.setImageBitmap(doubleTop1ContentBitmap)
                        binding.imageViewPreviewContent1?.setImageBitmap(doubleBottom1ContentBitmap)

                        binding.motionLayout.setTransition(R.id.transitionDelegateTop)
                    }else{
                        binding.imageViewPreview1?.setImageBitmap(doubleTop1Bitmap)
                        binding.imageViewPreview2?.setImageBitmap(doubleBottom1Bitmap)

                        binding.imageViewPreviewContent1?.setImageBitmap(doubleTop1ContentBitmap)
                        binding.imageViewPreviewContent2?.setImageBitmap(doubleBottom1ContentBitmap)

                        binding.motionLayout.setTransition(R.id.transitionDelegateBottom)
                    }
                }
            }
            else {
                // In landscape, the full and collapsed previews both render the whole month. They
                // differ only in size: the preview area for full, and the header line view for
                // collapsed.
                val viewType = 2
                val fullWidth = binding.layoutPreviewArea.width
                val fullHeight = binding.layoutPreviewArea.height

                val fullItems = dayInfos

                val fullBitmap = renderMonthlyBitmap(
                    requireContext(),
                    fullWidth,
                    fullHeight,
                    fullItems,
                    themeInfo,
                    viewType,
                    true
                )

                val fullContentBitmap = renderContentBitmap(
                    requireContext(),
                    fullWidth,
                    fullHeight,
                    fullItems,
                    themeInfo, viewType)

                val quarterWidth = binding.viewLineBottomOfHeaderFull.width
                val quarterHeight = binding.viewLineBottomOfHeaderFull.height

                val quarterItems = dayInfos

                val quarterBitmap = renderMonthlyBitmap(
                    requireContext(),
                    quarterWidth,
                    quarterHeight,
                    quarterItems,
                    themeInfo,
                    viewType,
                    true
                )

                val quarterContentBitmap = renderContentBitmap(
                    requireContext(),
                    quarterWidth,
                    quarterHeight,
                    quarterItems,
                    themeInfo, viewType)

                launch(Dispatchers.Main) {
                    binding.imageViewPreviewFull?.setImageBitmap(fullBitmap)
                    binding.imageViewPreviewContentFull?.setImageBitmap(fullContentBitmap)
                    binding.imageViewPreviewCollapsed?.setImageBitmap(quarterBitmap)
                    binding.imageViewPreviewContentCollapsed?.setImageBitmap(quarterContentBitmap)
                }
            }

            launch(Dispatchers.Main) {
                // The pair's first value is an alpha from 0 to 255, and the second is a colour
                // string for Color.parseColor. For example, a first value of 128 gives a view
                // alpha of about 0.50.
                var themeColorWithAlpha = colorWithAlphaHexPair(themeInfo.headerColor, themeInfo.backgroundOpacity)
                var themeColor = Color.parseColor(themeColorWithAlpha.second)
                var alpha = themeColorWithAlpha.first.toFloat()/255f
                var cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, themeInfo.widgetCornerRadius.toFloat(), resources.displayMetrics)

                bindPreviewItem(
                    binding.includePreviewTitle,
                    themeColor,
                    alpha,
                    cornerRadius,
                    year,
                    month,
                    themeInfo.headerStyle)

                bindPreviewItem(
                    binding.includePreviewFullTitle,
                    themeColor,
                    alpha,
                    cornerRadius,
                    year,
                    month,
                    themeInfo.headerStyle)

                var weekItemsForMonth = getWeekdayItemsFromStart(requireContext())

                // The compact weekday strip gets a background, labels and text style. The
                // full-size strip gets labels and style only.
                applyLayoutColors(binding.includePreviewWeekArea, themeColor, alpha, themeInfo, weekItemsForMonth)
                applyDayLabels(binding.includePreviewFullWeekArea, weekItemsForMonth)
                applyWeekTextStyle(binding.includePreviewFullWeekArea, themeInfo, weekItemsForMonth)

                binding.viewLineBottomOfHeader.visibility = if(themeInfo.showLineBottomOfHeader) View.VISIBLE else View.GONE
                binding.viewLineBottomOfHeader.setBackgroundColor(colorWithAlphaPercent(themeInfo.lineBottomOfHeaderColor, themeInfo.lineOpacity))
                // The placeholder line takes up space while the header line is shown, without
                // being visible, and collapses when the header line is hidden.
                binding.viewLineBottomOfPreviewTop?.visibility = if(themeInfo.showLineBottomOfHeader) View.INVISIBLE else View.GONE
                binding.viewLineBottomOfPreviewFullTop?.setBackgroundColor(colorWithAlphaPercent(themeInfo.dateAreaBorderColor, themeInfo.lineOpacity))

                var headerIconColor = ColorStateList.valueOf(colorWithAlphaPercent(themeInfo.headerIconColor, themeInfo.textAndIconOpacity))
                val textSizeRatio = themeInfo.menuTextSize / 100f

                // Only headerStyle 0 and 1 show a title layout. Any other value hides both, even
                // though the style branch below then targets the centred views.
                binding.includePreviewTitle.layoutTitleAlignLeft.visibility = if(themeInfo.headerStyle == 0) View.VISIBLE else View.GONE
                binding.includePreviewTitle.layoutTitleAlignCenter.visibility = if(themeInfo.headerStyle == 1) View.VISIBLE else View.GONE

                val titleTextView: TextView
                val previousImageView: ImageView
                val nextImageView: ImageView

                if(themeInfo.headerStyle == 0){
                    titleTextView = binding.includePreviewTitle.textViewTitleAlignLeft
                    previousImageView = binding.includePreviewTitle.imageViewPreviousAlignLeft
                    nextImageView = binding.includePreviewTitle.imageViewNextAlignLeft
                }else{
                    titleTextView = binding.includePreviewTitle.textViewTitleAlignCenter
                    previousImageView = binding.includePreviewTitle.imageViewPreviousAlignCenter
                    nextImageView = binding.includePreviewTitle.imageViewNextAlignCenter
                }

                previousImageView.imageTintList = headerIconColor
                nextImageView.imageTintList = headerIconColor
                titleTextView.setTextColor(colorWithAlphaPercent(themeInfo.headerTextColor, themeInfo.textAndIconOpacity))
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.appWidgetTitleTextSize) * textSizeRatio)

                val iconColor = ColorStateList.valueOf(colorWithAlphaPercent(themeInfo.bottomButtonColor, themeInfo.textAndIconOpacity))
                binding.imageViewPreviewLeftIcon.imageTintList = iconColor
                binding.imageViewPreviewRightIcon.imageTintList = iconColor

                // Once the MotionLayout has reached its end state, the bottom corners are squared.
                // This matches the transition listener, which drives layer 2 to a radius of 0 at
                // that point.
                if(binding.motionLayout.progress >= 1f){
                    cornerRadius = 0f
                }

                // In portrait, only layer 2 is shaped here; layer 1's corners are set by the
                // transition listener. In landscape, all four full and collapsed images get the
                // same bottom corners.
                if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    binding.imageViewPreview2?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()

                    binding.imageViewPreviewContent2?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()
                } else {
                    binding.imageViewPreviewContentFull?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()

                    binding.imageViewPreviewFull?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()

                    binding.imageViewPreviewCollapsed?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()

                    binding.imageViewPreviewContentCollapsed?.shapeAppearanceModel = ShapeAppearanceModel()
                        .toBuilder()
                        .setBottomLeftCorner(0, cornerRadius)
                        .setBottomRightCorner(0, cornerRadius)
                        .build()
                }

                // Runs last in the main block, so the loading indicator stays until every colour
                // and shape has been applied.
                binding.progressIndicatorPreviewLoading.hide()
                binding.includePreviewTitle.root.visibility = View.VISIBLE
                binding.imageViewPreviewLeftIcon.visibility = View.VISIBLE
                binding.imageViewPreviewRightIcon.visibility = View.VISIBLE

                if(showProgress){
                    setPreviewVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Toggles only the title, the header line, the top line of the bottom preview and the two
     * portrait image layers. Content layers and landscape images are not touched.
     */
    private fun setPreviewVisibility(visibility: Int){
        binding.let{ binding ->
            binding.includePreviewTitle.root.visibility = visibility
            binding.viewLineBottomOfHeader.visibility = visibility
            binding.viewLineTopOfPreviewBottom?.visibility = visibility
            binding.imageViewPreview1?.visibility = visibility
            binding.imageViewPreview2?.visibility = visibility
        }
    }

    /**
     * The blocking dialog is shown before the IO work and dismissed on the main thread afterwards.
     * The activity finishes either way. If getThemeInfo returns null, nothing is stored and no
     * result is set.
     */
    private fun saveWidgetConfig(appWidgetId: Int){
        val progressDialog =  BlockingDialogFragment()
        progressDialog.show(childFragmentManager, null)

        lifecycleScope.launch(Dispatchers.IO){
            getThemeInfo()?.let { themeInfo ->
                MyRoomDatabase.getDatabase(requireContext()).getMonthlyThemeDao().upsert(themeInfo)

                val resultValue = Intent().apply {
                    putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        appWidgetId
                    )
                }

                // The widget id is returned with RESULT_OK, because the widget host reads that
                // result to decide whether to keep the new widget.
                widgetActivity?.setResult(Activity.RESULT_OK, resultValue)
                updateMonthlyWidgets(requireContext(), intArrayOf(appWidgetId))
            }

            launch(Dispatchers.Main){
                progressDialog.dismiss()
                widgetActivity?.finish()
            }
        }
    }

    private fun showExitConfirmation(){
        // A null id shows a toast and finishes. Otherwise, unsaved changes open a dialog: yes
        // saves, no discards and finishes, and cancel closes the dialog and leaves the screen
        // open.
        appWidgetId?.let { appWidgetId ->
            if(oldThemeInfo != themeInfo){
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.confirm_save)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        saveWidgetConfig(appWidgetId)
                    }
                    .setNegativeButton(R.string.no) { _, _ ->
                        widgetActivity?.finish()
                    }
                    .setNeutralButton(R.string.cancel, null)
                    .show()
            }else{
                widgetActivity?.finish()
            }
        } ?: run {
            Toast.makeText(requireContext(), "Cannot find widget info", Toast.LENGTH_LONG).show()
            widgetActivity?.finish()
        }
    }

    /**
     * Evaluated on each access. It is null when the fragment is detached or hosted by another
     * activity type, and every caller uses it null-safely.
     */
    private val widgetActivity get() = context as? ActivityForSettingAppWidgetMonthly2
}
