/*
 * Shows stored value entries from CalendarDatabase in a RecyclerView, and shows a declaration text
 * block instead when there are none. onCreateView inflates the binding. onViewCreated then sets up
 * spacing, the layout manager, a ValuesAdapter, the texts, the theme colors and the touch
 * listener, and finally calls loadValues. loadValues copies each cursor row from getAllWorth into
 * a ListItemValue, passes the list to the adapter's updateItems and then switches between list and
 * empty state. Every view access goes through getBinding, so it only works between onCreateView
 * and onDestroy.
 */
package app.values

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ValueBinding
import app.calendar3.DateTextFormatter
import app.calendar3.formatDateStringLocalized
import app.calendar3.getWidgetThemeFromPrefs
import app.inputform.SpacingItemDecoration2
import app.log.Logger
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.main.view.Frank
import my.frank.model.ListItemValue

class NoteFragment : Fragment() , View.OnTouchListener {

    // View Binding
    private var binding: ValueBinding? = null
    /**
     * The !! throws NullPointerException whenever binding is null, which is before onCreateView
     * and after onDestroy.
     */
    private val getBinding: ValueBinding
        get() = binding!!


    /** Lazy helper + adapter access */
    private val recyclerAdapter: ValuesAdapter?
        get() = getBinding.recyclerView.adapter as? ValuesAdapter

    /**
     * Lazy, so requireContext runs on first use (in scrollToValue) rather than at construction,
     * when no context exists yet.
     */
    private val helper: DateTextFormatter by lazy {
        DateTextFormatter(requireContext())
    }


    /** Apply theme colors to static texts */
    private fun applyTextColors() {
        val context = requireContext()
        val theme = getWidgetThemeFromPrefs(context)
        // Only theme value 1 overrides these three text colors; any other value keeps the colors
        // set in the layout.
        if (theme == 1) {
            val color = Color.parseColor("#4D4D4D")
            getBinding.declarationQuote.setTextColor(color)
            getBinding.declarationAuthor.setTextColor(color)
            getBinding.declarationContents.setTextColor(color)
        }
    }


    /** Set static text contents for declaration section */
    private fun setupTexts() {
        getBinding.declarationQuote.setText(resources.getString(R.string.quote_of_thales))
        // A trailing space is appended after the author name.
        getBinding.declarationAuthor.setText("${resources.getString(R.string.thales)} ")
        getBinding.declarationContents.setText(resources.getString(R.string.here_you_can_write_your_own_world_view_and_goals_of_your_life))
    }


    /** Confirm and delete all values */
    fun confirmDeleteAll() {
        // requireContext and resources throw when the fragment is detached, so the whole dialog is
        // skipped in that case.
        if (isAdded) {
            val parent = context
            if (parent is Frank) {
                parent.clearViewAnimation()
            }

            AlertDialog
                .Builder(requireContext())
                .setTitle(resources.getString(R.string.delete_all_values))
                .setMessage(resources.getString(R.string.do_you_really_want_to_delete_all_values))
                .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                    CalendarDatabase.getInstance(requireContext())?.markAllWorthDeleted()
                    // Reloading rebuilds the list from getAllWorth, so the adapter diffs to
                    // whatever rows remain and updateEmptyState shows the declaration block when
                    // none are returned.
                    loadValues()
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.all_values_have_been_deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .setNegativeButton(resources.getString(R.string.no), null)
                .show()
        }
    }


    /** Load all value items from DB into RecyclerView */
    fun loadValues() {
        // Returns early while detached because requireContext and resources would throw below.
        if (!isAdded) return

        val items = mutableListOf<ListItemValue>()
        // With no database instance the cursor is null, items stays empty and the empty state is
        // shown.
        val cursor = CalendarDatabase.getInstance(requireContext())?.getAllWorth()

        cursor?.let {
            // The do-while reads a row before its first moveToNext call, so the count check keeps
            // it from running on an empty cursor.
            if (it.count > 0) {
                do {
                    // The id column becomes sortOrder, which the adapter uses as the key for
                    // diffing, editing and deleting; the date is localized here, so content
                    // already holds display text.
                    items.add(
                        ListItemValue(
                            sortOrder = it.getInt(it.getColumnIndexOrThrow("id")),
                            title = it.getString(it.getColumnIndexOrThrow("text")),
                            content = resources.formatDateStringLocalized(it.getString(it.getColumnIndexOrThrow("date"))),
                        )
                    )
                } while (it.moveToNext())
            }
            // The cursor is closed after copying, including when it had no rows.
            it.close()
        }

        // If no ValuesAdapter is attached, the list is dropped and only the empty state is
        // updated.
        recyclerAdapter?.updateItems(items)
        updateEmptyState(items.size)
    }


    /** Show or hide the empty state declaration layout */
    fun updateEmptyState(count: Int) {
        if (count > 0) {
            getBinding.declarationLayout.visibility = View.GONE
            getBinding.recyclerView.visibility = View.VISIBLE
        } else {
            // The fade plays only on the switch from GONE, so repeated calls with zero items don't
            // replay it.
            if (getBinding.declarationLayout.visibility == View.GONE) {
                val fadeIn = AlphaAnimation(0f, 1f).apply { duration = 200 }
                getBinding.declarationLayout.startAnimation(fadeIn)
                getBinding.declarationLayout.visibility = View.VISIBLE
            }
            getBinding.recyclerView.visibility = View.GONE
        }
    }


    /** Scroll to a specific item and trigger highlight */
    fun scrollToValue(id: Int) {
        val items = recyclerAdapter?.items ?: return
        // An index of -1 is treated as not found and nothing happens.
        val index = helper.indexOfListValue(id, items)
        if (index != -1) {
            (getBinding.recyclerView.adapter as? ValuesAdapter)?.highlightItem(index)
            // highlightItem marks the row pinned and rebinds every row, and the scroll brings that
            // row on screen so its bind can start the blink.
            getBinding.recyclerView.scrollToPosition(index)
        }
    }


    /** Called when view is created */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = ValueBinding.inflate(inflater, container, false)
        Logger.tag("dsghjoiewhtewoit").debug("FragmentValue onCreateView()")
        return getBinding.root
    }


    /** Clean up the binding */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }


    /** Touch listener for recycler view */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // Only touches on the recycler view are handled; ACTION_UP forwards to performClick.
        // Returning false lets the recycler still scroll and dispatch item clicks.
        if (view?.id == R.id.recyclerView) {
            when (motionEvent?.action) {
                MotionEvent.ACTION_DOWN -> {
                    val context = context
                    if (context is Frank) {
                        context.clearViewAnimation()
                    }
                }
                MotionEvent.ACTION_UP -> view?.performClick()
            }
        }
        return false
    }


    /** Called after the view is created */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            // Add spacing between items
            val dpConvert = resources.displayMetrics.density
            // One dp converted to pixels and truncated, e.g. density 2.75 gives 2.75, which
            // becomes 2 px.
            getBinding.recyclerView.addItemDecoration(SpacingItemDecoration2((dpConvert * 1).toInt()))

            // Setup layout and adapter
            getBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            // showBottomBar is false here, so the adapter skips tab-count updates; passing this
            // lets the adapter's delete call updateEmptyState.
            getBinding.recyclerView.adapter = ValuesAdapter(requireContext(), false, this)

            // Apply theme and setup content
            setupTexts()
            applyTextColors()

            // Setup touch listener and initial data
            getBinding.recyclerView.setOnTouchListener(this)
            // Runs after the adapter is assigned, otherwise updateItems would find no adapter.
            loadValues()
        }
    }
}
