/*
 * Shows the user's objectives in a RecyclerView, or a quote panel when there are none.
 * onViewCreated sets item spacing, attaches an ObjectiveListAdapter, fills it from
 * CalendarDatabase through loadObjectives and applies theme text colors. loadObjectives,
 * confirmDeleteAll and updateEmptyState keep the adapter's list and the list-versus-panel
 * visibility in step. A touch on the list asks the host Frank activity to clear its view
 * animation. Every method that reads binding must run between onCreateView and onDestroyView.
 */
package objective.list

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

import app.binding.ObjectiveBinding
import app.calendar3.DateTextFormatter
import app.calendar3.formatDateStringLocalized
import app.calendar3.getWidgetThemeFromPrefs
import app.inputform.SpacingItemDecoration2

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.main.view.Frank
import my.frank.model.ListItemObjective

class TaskFragment : Fragment(), View.OnTouchListener {

    /**
     * Reset in onDestroyView; binding throws if read before onCreateView or after that point.
     */
    private var _binding: ObjectiveBinding? = null
    /**
     * Created on first use in scrollToObjective; because it calls requireContext, that first use
     * must happen while the fragment is attached.
     */
    private val helper by lazy { DateTextFormatter(requireContext()) }

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ObjectiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * On ACTION_DOWN over the list this calls returnToHost, and on ACTION_UP it calls
     * performClick. Returning false leaves the event unconsumed, so the RecyclerView still scrolls
     * and handles item clicks itself.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (view?.id) {
            R.id.recyclerView -> when (event?.action) {
                MotionEvent.ACTION_DOWN -> returnToHost()
                MotionEvent.ACTION_UP -> view?.performClick()
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val scale = resources.displayMetrics.density
        // Converts 1 dp to whole pixels, truncated toward zero: a density of 2.0 gives 2 px, and
        // 1.5 gives 1 px.
        val offset: Int = (1 * scale).toInt()
        binding.recyclerView.addItemDecoration(SpacingItemDecoration2(offset))

        val adapter = ObjectiveListAdapter(requireContext(), false, this)
        binding.recyclerView.adapter = adapter
        // Must come after the adapter is set, because loadObjectives pushes its rows into whatever
        // adapter the RecyclerView holds.
        loadObjectives()
        binding.recyclerView.setOnTouchListener(this)

        setQuoteTexts()
        applyTextColors()
    }

    private fun applyTextColors() {
        val themeId = getWidgetThemeFromPrefs(requireContext())
        // Only theme id 1 switches the three texts to dark grey; any other id keeps the colors
        // from the layout.
        if (themeId == 1) {
            binding.purposeDeclarationQuote.setTextColor(Color.parseColor("#4D4D4D"))
            binding.purposeDeclarationGreatManName.setTextColor(Color.parseColor("#4D4D4D"))
            binding.purposeDeclarationContents.setTextColor(Color.parseColor("#4D4D4D"))
        }
    }

    private fun setQuoteTexts() {
        binding.purposeDeclarationQuote.text =
            resources.getString(R.string.quote_of_theodore_isaac_rubin)
        // Appends a single trailing space after the name.
        binding.purposeDeclarationGreatManName.text = String.format(
            "%s%s",
            resources.getString(R.string.theodore_isaac_rubin),
            " "
        )
        binding.purposeDeclarationContents.text =
            resources.getString(R.string.put_your_long_or_short_term_goal_here_based_on_your_view_of_value)
    }

    fun returnToHost() {
        // When the context is not a Frank, this does nothing.
        if (context is Frank) {
            (context as Frank).clearViewAnimation()
        }
    }

    fun loadObjectives() {
        val items = mutableListOf<ListItemObjective>()

        val db = CalendarDatabase.getInstance(requireContext())
        // use closes the cursor even if reading a row throws. If the database or cursor is null,
        // items stays empty and the quote panel is shown.
        db?.getAllPurposes()?.use { cursor ->
            if (cursor.count > 0) {
                // The do-while reads the current row before advancing, so it expects the returned
                // cursor to already sit on its first row.
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks
                    // the named column.
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val rank = cursor.getString(cursor.getColumnIndexOrThrow("rank"))
                    val text = cursor.getString(cursor.getColumnIndexOrThrow("text"))
                    val sortDate = formatDateStringLocalized(resources, date)
                    val checked =
                        cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1

                    items.add(
                        ListItemObjective(
                            id,
                            rank,
                            text,
                            date,
                            sortDate,
                            checked
                        )
                    )
                } while (cursor.moveToNext())
            }
        }

        ObjectiveList(items)
        // Visibility is switched before the adapter receives its new list.
        updateEmptyState(items.size)
        (binding.recyclerView.adapter as ObjectiveListAdapter?)?.updateItems(items)
    }

    fun confirmDeleteAll() {
        // Clears the host animation before the dialog opens; nothing is deleted unless the user
        // picks yes.
        returnToHost()

        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.delete_all_objectives))
            .setMessage(resources.getString(R.string.do_you_really_want_to_delete_all_Objectives))
            .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                val ctx = requireContext()
                val db = CalendarDatabase.getInstance(ctx)

                db?.markAllPurposesDeleted()

                if (binding.recyclerView.adapter is ObjectiveListAdapter) {
                    val purposeAdapter = binding.recyclerView.adapter as ObjectiveListAdapter?
                    if (purposeAdapter != null) {
                        if (purposeAdapter.getItems().size > 0) {
                            // With 5 items this reports positions 0 through 4 as removed, then
                            // replaces the list with an empty one. When the list was already
                            // empty, the panel is left as it is, but the toast still appears.
                            purposeAdapter.notifyItemRangeRemoved(
                                0,
                                purposeAdapter.getItems().size
                            )
                            purposeAdapter.setItems(mutableListOf())
                            updateEmptyState(0)
                        }
                    }
                }
                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.all_objectives_have_been_deleted),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .setNegativeButton(resources.getString(R.string.no), null)
            .show()
    }

    fun updateEmptyState(count: Int) {
        // Any positive count shows the list; zero or a negative count shows the quote panel
        // instead.
        if (count > 0) {
            binding.purposeDeclarationLayout.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        } else {
            // Only animate if currently hidden
            if (binding.purposeDeclarationLayout.visibility == View.GONE) {
                val fadeAnim = AlphaAnimation(0f, 1f).apply {
                    duration = 200
                }
                binding.purposeDeclarationLayout.startAnimation(fadeAnim)
                binding.purposeDeclarationLayout.visibility = View.VISIBLE
            }
            binding.recyclerView.visibility = View.GONE
        }
    }

    fun scrollToObjective(id: Int) {
        val objAdapter = binding.recyclerView.adapter as? ObjectiveListAdapter ?: return
        val items = objAdapter.getItems()

        // A result of -1 means the id is not among the adapter's items, and the method then does
        // nothing.
        val position = helper.indexOfObjective(id, items)

        if (position != -1) {
            (binding.recyclerView.adapter as ObjectiveListAdapter?)?.highlightItem(position)
            binding.recyclerView.scrollToPosition(position)
        }
    }
}
