/*
 * Shows one category of search results in a RecyclerView, picked by the "searchCategory" argument
 * and filled from the SearchViewModel of the parent SearchFragment. onViewCreated reads the view
 * model and the category, then setupRecyclerView chooses the adapter and the empty-state, and
 * theme colors are applied last. Category 1, and any value outside 2–5, is the schedule list: it
 * needs calendar permission, and without it a "cannot access" panel with a settings link replaces
 * the list. The public methods later push new query results into whichever adapter is already
 * installed. The binding and the panel exist only between onCreateView and onDestroyView.
 */
package app.calendar.permission

import android.graphics.Color
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.anniversary.AnniversaryAdapter
import app.binding.SearchResultViewBinding
import app.calendar3.DateTextFormatter
import app.calendar3.createAppSettingsIntent
import app.calendar3.readWidgetTheme
import app.folder.MemoListAdapter
import app.inputform.SpacingItemDecoration2
import app.schedule.data.ScheduleRepository
import app.values.ValuesAdapter
import search.SearchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.Frank.R
import my.frank.main.view.Frank
import my.frank.schedule.ScheduleListAdapter
import my.frank.schedule.common.util.ScheduleUtil2
import objective.list.ObjectiveListAdapter

class HostStatusBar : Fragment() {
    /**
     * Uses requireContext, so the first read must come after the fragment is attached.
     */
    private val sharedPreferencesLazy = lazy { requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE) }
    private val sharedPreferences7: SharedPreferences get() = sharedPreferencesLazy.value
    private var binding: SearchResultViewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Any other access throws.
     */
    private val getBinding: SearchResultViewBinding get() = binding!!
    private val searchRepositoryLazy = lazy { ScheduleRepository(requireContext()) }
    private val searchRepository: ScheduleRepository get() = searchRepositoryLazy.value
    private val calendarAccessLazy = lazy { DateTextFormatter(requireContext()) }
    private val calendarAccess: DateTextFormatter get() = calendarAccessLazy.value
    private var viewModel: SearchViewModel? = null
    /**
     * Stays 0 when no arguments are set; 0 then takes the schedule branch in setupRecyclerView.
     */
    private var searchCategory: Int = 0
    /**
     * Calendar permission as last seen by onViewCreated or onPause, compared in onResume to detect
     * a change; only kept for category 1.
     */
    private var wasAvailable = false

    /**
     * Null until the panel is first needed, and reset in onDestroyView so a new view inflates its
     * own panel.
     */
    private var cannotAccessView: LinearLayout? = null
    /**
     * Inflates and adds the view to the container once per view, on first call. Later calls return
     * the cached instance, so it is never added twice.
     */
    private fun getCannotAccessView(): LinearLayout? {
        if (cannotAccessView == null) {
            // Inflated against the container for layout params but not attached; the explicit
            // addView below attaches it exactly once.
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.cannot_access_google_calendar_view,
                    getBinding.searchResultContainer,
                    false
                ) as LinearLayout
            cannotAccessView = view
            val cannotAccessGoogleCalendarTitle = view.findViewById<TextView>(R.id.textViewCannotAccessGoogleCalendarTitle)
            val cannotAccessGoogleCalendarContent =
                view.findViewById<TextView>(R.id.textViewCannotAccessGoogleCalendarContent)
            val goToAppSetting = view.findViewById<TextView>(R.id.textViewGoToAppSetting)
            getBinding.searchResultContainer.addView(cannotAccessView)
            cannotAccessGoogleCalendarTitle?.text = resources.getString(R.string.cannot_access_google_calendar_title)
            // The content string is formatted with two arguments, the permission label and the
            // calendar permission name.
            cannotAccessGoogleCalendarContent?.text = resources.getString(
                R.string.cannot_access_google_calendar_content, resources.getString(R.string.permission),
                resources.getString(R.string.permission_name_calendar)
            )
            goToAppSetting?.text = resources.getString(R.string.go_to_app_setting)
            goToAppSetting?.setOnClickListener { view ->
                openAppSettings(view)
            }
        }
        return cannotAccessView
    }

    /**
     * Opens the system settings screen built by createAppSettingsIntent, so the user can grant
     * calendar access there.
     */
    private fun openAppSettings(it: View) {
        val context = requireContext()
        val intent = createAppSettingsIntent(context)
        startActivity(intent)
    }

    /**
     * Theme code 1 only tints the top compound drawable (index 1) black; any other code tints it
     * white and also lightens the text to #e0e0e0.
     */
    private fun applyThemeColors() {
        val themeCode = readWidgetTheme(sharedPreferences7)
        if (themeCode == 1) {
            getBinding.noSearchResultText.compoundDrawables[1].setTint(Color.BLACK)
        } else {
            getBinding.noSearchResultText.compoundDrawables[1].setTint(Color.WHITE)
            getBinding.noSearchResultText.setTextColor(Color.parseColor("#e0e0e0"))
        }
    }

    private fun setupRecyclerView() {
        // Each branch yields the number of items shown, or 0 when the view model or its list is
        // null; only zero versus non-zero is used below.
        val hasData = getBinding.recyclerView.run {
            // One dp in pixels, truncated: density 2.75 gives 2 px.
            val spacing = (1f * this@HostStatusBar.resources.displayMetrics.density).toInt()
            addItemDecoration(SpacingItemDecoration2(spacing))
            when (searchCategory) {
                2 ->
                    viewModel?.objectiveItems()?.let { items ->
                        adapter = ObjectiveListAdapter(requireContext(), true, this@HostStatusBar)
                        (adapter as ObjectiveListAdapter).updateItems(items)
                        items.size
                    } ?: 0
                3 ->
                    viewModel?.valueItems()?.let { items ->
                        adapter = ValuesAdapter(requireContext(), true, this@HostStatusBar)
                        (adapter as ValuesAdapter).updateItems(items)
                        items.size
                    } ?: 0
                4 ->
                    viewModel?.memoItems()?.let { items ->
                        val memoList = ArrayList<Pair<Long, Any?>>()
                        for (i in items.indices)
                            memoList.add(Pair(i.toLong(), items[i]))
                        adapter = MemoListAdapter(
                            getBinding.recyclerView,
                            intArrayOf(R.id.item_layout),
                            booleanArrayOf(false),
                            isSearchMode = true,
                            isTagSearch = false
                        )
                        (adapter as MemoListAdapter).updateItems(memoList)
                        items.size
                    } ?: 0
                5 ->
                    viewModel?.anniversaryItems()?.let { items ->
                        adapter = AnniversaryAdapter(requireContext(), items, true)
                        items.size
                    } ?: 0
                else -> {
                    // With permission and non-null items, the panel is hidden and the list shown.
                    // With null items the count is 0 and the panel is left untouched. Without
                    // permission the panel replaces the list.
                    if (calendarAccess.hasCalendarPermission()) {
                        val scheduleItems = viewModel?.scheduleItems()
                        if (scheduleItems != null) {
                            val accessId = ScheduleUtil2.readCurrentCalendar(sharedPreferences7)
                            val searchMode = searchRepository.getSearchMode()
                            adapter = ScheduleListAdapter(this@HostStatusBar, scheduleItems, accessId, searchMode)
                            getCannotAccessView()?.visibility = View.GONE
                            getBinding.recyclerView.visibility = View.VISIBLE
                            scheduleItems.size
                        } else 0
                    } else {
                        getCannotAccessView()?.visibility = View.VISIBLE
                        getBinding.recyclerView.visibility = View.GONE
                        0
                    }
                }
            }
        }

        // An item count of 0 counts as empty.
        setEmptyVisible(hasData == 0, searchCategory)
    }

    fun getScheduleAdapter(): ScheduleListAdapter? = getBinding.recyclerView.adapter as? ScheduleListAdapter

    /**
     * For category 1 the "no results" text appears only when permission is granted, because
     * without it the panel takes that place. Example: category 1, empty, no permission gives
     * visible false, and the else branch still hides the list.
     */
    fun setEmptyVisible(empty: Boolean, searchCategory: Int) {
        val visible = if (searchCategory == 1) empty && calendarAccess.hasCalendarPermission() else empty
        if (visible) {
            getBinding.noSearchResultText.visibility = View.VISIBLE
            getBinding.recyclerView.visibility = View.GONE
        } else {
            getBinding.noSearchResultText.visibility = View.GONE
            getBinding.recyclerView.visibility =
                if (searchCategory == 1 && !calendarAccess.hasCalendarPermission()) View.GONE else View.VISIBLE
        }
    }

    suspend fun reloadSchedule(query: String) {
        // Returns before querying unless the list holds an AnniversaryAdapter. The repository
        // search runs on the caller's dispatcher, and only the adapter update moves to Main.
        val adapter = getBinding.recyclerView.adapter as? AnniversaryAdapter ?: return
        val queryResult = searchRepository.searchItems(query)
        withContext(Dispatchers.Main) { adapter.updateItems(adapter.getItems(), queryResult) }
    }

    fun filterResults(queryText: String) {
        // Expects a MemoListAdapter or no adapter; with none it returns before querying.
        val adapter = getBinding.recyclerView.adapter as MemoListAdapter? ?: return
        val memoResult = searchRepository.queryMemos(queryText)
        // Replaces the view model's memo list in place, so it matches what the adapter now shows.
        viewModel?.memoItems()?.apply {
            clear()
            addAll(memoResult)
        }
        adapter.updateItemsWithIds(adapter.getItems(), memoResult)
    }

    /**
     * Expects an ObjectiveListAdapter or none, and pushes the view model's current objective items
     * into it.
     */
    fun refreshSearchList() {
        (getBinding.recyclerView.adapter as ObjectiveListAdapter?)
            ?.updateItems(viewModel?.objectiveItems())
    }

    suspend fun loadMoreItems(query: String, scheduleSearchMode: Int) {
        val adapter = getBinding.recyclerView.adapter as? ScheduleListAdapter ?: return

        val searchItems = when (scheduleSearchMode) {
            1 -> {
                // Limit the query to the begin times of the listed items
                val adapterItems = adapter.getItems()
                // The bounded query needs at least four items. For 10 items, from is
                // items[2].begin and to is items[8].begin.
                if (adapterItems.size < 4) return
                val from = adapterItems[2].begin
                val to = adapterItems[adapterItems.size - 2].begin
                searchRepository.queryScheduleItems(query, from, to)
            }
            else -> searchRepository.queryScheduleItems(query)
        }
        (getBinding.recyclerView.adapter as? ScheduleListAdapter)?.syncItems(searchItems)
    }

    /**
     * Expects a ValuesAdapter or none, and pushes the view model's current value items into it.
     */
    fun refreshCategoryList() {
        (getBinding.recyclerView.adapter as ValuesAdapter?)
            ?.updateItems(viewModel?.valueItems())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SearchResultViewBinding.inflate(inflater, container, false)
        // getBinding is valid from here until onDestroyView.
        return getBinding.searchResultContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, getBinding throws, and the next view inflates a fresh panel.
        binding = null
        cannotAccessView = null
    }

    override fun onPause() {
        super.onPause()
        if (searchCategory == 1)
            wasAvailable = calendarAccess.hasCalendarPermission()
    }

    override fun onResume() {
        super.onResume()
        // Calendar permission was granted while the fragment was paused
        if (searchCategory == 1
            && wasAvailable != calendarAccess.hasCalendarPermission()) {
            // Only a newly granted permission updates the views; a revoked one changes nothing
            // here.
            if (calendarAccess.hasCalendarPermission()) {
                getCannotAccessView()?.visibility = View.GONE
                getBinding.recyclerView.visibility = View.VISIBLE
                // Tab hiding is skipped when the hosting context is not a Frank activity.
                val activity = context as? Frank
                activity?.getListFragment()?.hideCategoryTabs()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (parentFragment as? SearchFragment)?.let { fragment ->
            viewModel = ViewModelProvider(fragment)[SearchViewModel::class.java]
        }
        // Runs before setupRecyclerView, which branches on searchCategory. Without arguments the
        // category stays 0.
        arguments?.let {
            searchCategory = it.getInt("searchCategory")
            if (searchCategory == 1)
                // Baseline for the onResume comparison, in case the fragment is resumed before it
                // is ever paused.
                wasAvailable = calendarAccess.hasCalendarPermission()
        }
        setupRecyclerView()
        applyThemeColors()
    }
}
