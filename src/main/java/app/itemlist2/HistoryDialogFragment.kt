/*
 * Shows a dialog that lists stored text-input history for one of seven categories and lets the
 * user pick an entry, change the sort order or delete a category's entries. A spinner choice is
 * turned into a category number and written to the view model's selectionLiveData. An observer
 * maps that number back onto the spinner, and resultLiveData updates feed the RecyclerView
 * adapter. Picking an entry reports its text with the launch category to the host listener and
 * closes the dialog. The binding is set in onCreateDialog and cleared in onDestroy, and between
 * those two points it is reached through requireBinding.
 */
package app.itemlist2

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.TextInputHistoryBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.tintMenuIcon
import app.attendee.AttendeeInputHistoryRepository
import app.textinput.TextInputHistoryViewModel
import app.textinput.TextInputViewModelFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.RoomDatabaseNonBackupData

/**
 * To receive picks, the host must implement MemoTextListener as the parent fragment or the
 * activity; otherwise a pick only closes the dialog.
 */
class HistoryDialogFragment : DialogFragment() {

    /**
     * Throws a NullPointerException when used before onCreateDialog or after onDestroy.
     */
    private val requireBinding: TextInputHistoryBinding
        get() = binding!!
    private var binding: TextInputHistoryBinding? = null
    private var listener: MemoTextListener? = null
    /**
     * Tint for the sort icon; it stays 0 unless updateTextColor runs while the fragment is added.
     */
    private var textColor: Int = 0

    /**
     * Despite its name, this holds the view model factory, built once on first use; the initial
     * category is null when the fragment has no arguments, and 0 when only the key is missing.
     */
    private val historyViewModel by lazy {
        TextInputViewModelFactory(
            requireActivity().application,
            RoomDatabaseNonBackupData.getDatabase(requireContext()).getTextInputHistoryDao(),
            arguments?.getInt("initialCategory", 0)
        )
    }
    /**
     * Scoped to this fragment, so the selection and results survive configuration changes of the
     * dialog but are not shared with the host.
     */
    private val sortViewModel by viewModels<TextInputHistoryViewModel>(
        ownerProducer = { this },
        factoryProducer = { historyViewModel }
    )
    private val historyRepository by lazy { AttendeeInputHistoryRepository(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Initialize the binding object and set the layout file.
        binding = TextInputHistoryBinding.inflate(layoutInflater)

        // Listener is the host fragment or activity.
        if (parentFragment is MemoTextListener) {
            listener = (parentFragment as MemoTextListener)
        } else if (activity is MemoTextListener) {
            listener = (activity as MemoTextListener)
        }
        // The launch category, read once. It is the category reported on a pick, whatever the
        // spinner shows later, and it is null without arguments.
        val category = arguments?.getInt("initialCategory")

        // dialog builder
        val dialog =
            MaterialAlertDialogBuilder(requireContext())
                .setView(requireBinding.root)
                .setNegativeButton(R.string.close, null)
                .create()

        // Must run before the sort-icon observer below is registered, because that observer tints
        // with textColor.
        updateTextColor()

        // Toolbar and menu settings.
        requireBinding.toolbar.apply {
            inflateMenu(R.menu.menu_history)
            // The sort items only record a mode in the repository; deleteAll asks for confirmation
            // before anything is removed.
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.mostRecent -> {
                        historyRepository.setSortMode(0)
                    }

                    R.id.mostUsed -> {
                        historyRepository.setSortMode(1)
                    }

                    R.id.alphabeticalOrder -> {
                        historyRepository.setSortMode(2)
                    }

                    R.id.deleteAll -> {
                        AlertDialog.Builder(requireContext())
                            .setTitle(resources.getString(R.string.delete_all))
                            .setMessage(resources.getString(R.string.delete_this_history_msg))
                            .setPositiveButton(R.string.yes) { _, _ -> onDeleteConfirmed() }
                            .setNegativeButton(R.string.no, null)
                            .show()
                    }
                }
                // Reports every menu click as not consumed.
                false
            }
        }

        val spinner = requireBinding.spinnerTitleAndCategory
        // This order is the spinner order, and both the label mapping below and the observer's
        // inverse mapping depend on it.
        val listAnniversary =
            ArrayList<String>().apply {
                add(spinner.resources.getString(R.string.schedule_contents))
                add(spinner.resources.getString(R.string.schedule_location))
                add(spinner.resources.getString(R.string.schedule_memo))
                add(spinner.resources.getString(R.string.objective))
                add(spinner.resources.getString(R.string.value))
                add(spinner.resources.getString(R.string.memo))
                add(spinner.resources.getString(R.string.anniversary))
            }

        // Adapter
        spinner.adapter = HistoryListAdapter(requireContext(), listAnniversary)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The category is chosen by label rather than by position. Position 1 (location)
                // yields category 2, position 2 (schedule memo) yields 1, and the other positions
                // keep their own number. An unmatched label falls back to 0.
                val selectedString = listAnniversary[position]
                // Spinner position and stored category differ for location and schedule memo.
                val categoryOnly = when (selectedString) {
                    spinner.resources.getString(R.string.schedule_contents) -> 0

                    spinner.resources.getString(R.string.schedule_location) -> 2

                    spinner.resources.getString(R.string.schedule_memo) -> 1

                    spinner.resources.getString(R.string.objective) -> 3

                    spinner.resources.getString(R.string.value) -> 4

                    spinner.resources.getString(R.string.memo) -> 5

                    spinner.resources.getString(R.string.anniversary) -> 6

                    else -> 0
                }
                // Written on every selection, including the first one the spinner reports.
                // onDeleteConfirmed reads this value as the category to delete.
                sortViewModel.selectionLiveData.value = categoryOnly
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }

        // A pick sends the launch category, not the spinner's current category, and then dismisses
        // the dialog.
        val adapter = ItemAdapter(requireContext()) { text ->
            listener?.onMemoTextSelected(text, category)
            dialog.dismiss()
        }
        requireBinding.recyclerView.adapter = adapter

        // selectionLiveData
        sortViewModel.selectionLiveData.observe(this) { selectedCategory ->
            when (selectedCategory) {
                // The inverse of the spinner mapping: categories 1 and 2 swap positions. Values
                // outside 0..6 leave the selection as it is. animate = false jumps straight to the
                // item and reports only a changed selection; the one-argument form makes
                // Robolectric's spinner call onItemSelected at once, which writes the value back
                // here without end.
                0 -> requireBinding.spinnerTitleAndCategory.setSelection(0, false)
                2 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    1, false
                )

                1 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    2, false
                )

                3 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    3, false
                )

                4 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    4, false
                )

                5 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    5, false
                )

                6 -> requireBinding.spinnerTitleAndCategory.setSelection(
                    6, false
                )
            }
        }

        // resultLiveData
        sortViewModel.resultLiveData.observe(this) { historyList ->
            adapter.submitList(historyList)
        }

        // Modes 0, 1 and 2 each set the sort icon, tint it and check the matching menu item; any
        // other value leaves the menu unchanged.
        sortViewModel.historyLiveData.observe(this) { mode ->
            val item = requireBinding.toolbar.menu.findItem(R.id.sort)
            when (mode) {
                0 -> {
                    item.setIcon(R.drawable.sort_amount_down)
                    item.tintMenuIcon(textColor)
                    requireBinding.toolbar.menu.findItem(R.id.mostRecent).isChecked = true
                }

                1 -> {
                    item.setIcon(R.drawable.sort_numeric_alt_down)
                    item.tintMenuIcon(textColor)
                    requireBinding.toolbar.menu.findItem(R.id.mostUsed).isChecked = true
                }

                2 -> {
                    item.setIcon(R.drawable.sort_alpha_down)
                    item.tintMenuIcon(textColor)
                    requireBinding.toolbar.menu.findItem(R.id.alphabeticalOrder).isChecked = true
                }
            }
        }

        return dialog
    }

    /**
     * After this, requireBinding throws, so nothing may touch the views once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Called only from the positive button of the deleteAll confirmation.
     */
    private fun onDeleteConfirmed() {
        lifecycleScope.launch(Dispatchers.IO) {
            // When no category has been selected yet, the block is skipped, so nothing is deleted
            // and no toast appears.
            sortViewModel.selectionLiveData.value?.let { category ->
                // workerThread (IO)
                RoomDatabaseNonBackupData.getDatabase(
                    requireContext()
                ).getTextInputHistoryDao().deleteByCategory(category)

                // uiThread (Main)
                launch(Dispatchers.Main) {
                    // The toast is raised on the main thread, after deleteByCategory has returned
                    // on the IO dispatcher.
                    Toast.makeText(
                        requireContext(),
                        R.string.deletion_history_list_finished_msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun updateTextColor() {
        if (isAdded) {
            val themeId = getWidgetThemeFromPrefs(requireContext())
            // Theme id 1 gives black icons; any other id gives white.
            textColor = if (themeId == 1) Color.BLACK else Color.WHITE
        }
    }

    companion object
}
