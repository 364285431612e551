/*
 * Shows the general settings rows of a daily/memo widget settings screen: theme, widget kind and
 * memo folder. onCreateView restores widgetId, inflates the binding, sets row titles, loads the
 * current values from the host activity and the databases, attaches click handlers and recolors
 * the rows for non-default themes. Each row click opens a single-choice dialog; the choice is
 * pushed to the host activity, echoed into the row summary and followed by onStyleChanged. The
 * host context is cast to ActivityForSettingAppWidgetDailyAndMemo with !! throughout, so another
 * host throws. The binding is only valid between onCreateView and onDestroyView.
 */
package app.widget.dailymemo

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.binding.SettingAppWidgetDailyAndMemoGeneralBinding
import my.Frank.R
import my.appWidget.ActivityForSettingAppWidgetDailyAndMemo
import my.db.CalendarDatabase
import my.db.SettingDatabase

class DailyMemoWidgetSettingsFragment : Fragment(), View.OnClickListener {
    private var binding: SettingAppWidgetDailyAndMemoGeneralBinding?  = null
    private var widgetId: Int = 0

    /**
     * Parallel to memoFolderStates: the same index gives a folder's display title and its state
     * code.
     */
    private lateinit var memoFolderTitles: Array<String?>
    private lateinit var memoFolderStates: IntArray
    /**
     * Index into both folder arrays for the current folder; the folder dialog preselects it and
     * updates it on choice.
     */
    private var selectedFolderIndex = 0

    /**
     * Built on the first theme click and reused afterwards, so whether the custom entry is present
     * is fixed at that moment.
     */
    private var themeAdapter: ArrayAdapter<String>? = null


    companion object {
        /**
         * widgetId selects the rows that loadSettings reads for this widget. It is also kept in the
         * arguments bundle so it is restored when the fragment is recreated.
         */
        @JvmStatic
        fun create(widgetId: Int): DailyMemoWidgetSettingsFragment {
            val fragment = DailyMemoWidgetSettingsFragment()
            fragment.widgetId = widgetId
            fragment.arguments = Bundle().apply { putInt("appWidgetId", widgetId) }
            return fragment
        }
    }

    /**
     * Reads the theme from the "preference" file, default 1; only other values recolor the rows
     * with the activity's colors, otherwise the layout's own colors stay.
     */
    private fun applyColors() {
        val sharedPref = requireContext().getSharedPreferences(
            "preference",
            Context.MODE_PRIVATE
        )
        val widgetTheme = sharedPref.getInt("widgetTheme", 1)
        if (widgetTheme != 1) {
            val activity = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
            binding!!.includeHeaderPreset.textViewHeader.setTextColor(activity.secondaryTextColor)
            binding!!.includeTheme.textViewTitle.setTextColor(activity.primaryTextColor)
            binding!!.includeTheme.textViewSummary.setTextColor(activity.highlightColor)
            binding!!.includeFolderMemo.textViewTitle.setTextColor(activity.primaryTextColor)
            binding!!.includeFolderMemo.textViewSummary.setTextColor(activity.highlightColor)
            binding!!.includeKindOfWidget.textViewTitle.setTextColor(activity.primaryTextColor)
            binding!!.includeKindOfWidget.textViewSummary.setTextColor(activity.highlightColor)
            binding!!.includeLineBottomOfIncludeFolderMemo.view.setBackgroundColor(activity.panelColor)
            binding!!.includeLineBottomOfIncludeKindOfWidget.view.setBackgroundColor(activity.panelColor)
        }
    }

    private fun setClickListeners() {
        binding!!.includeTheme.root.setOnClickListener(this)
        binding!!.includeFolderMemo.root.setOnClickListener(this)
        binding!!.includeKindOfWidget.root.setOnClickListener(this)
    }

    /**
     * Fills the row summaries from current settings: the theme summary is only set when the
     * monthly-schedules cursor for widgetId has rows, but its value comes from the activity, not
     * the cursor.
     */
    private fun loadSettings() {
        val database = SettingDatabase.getInstance(requireContext())
        val cursor = database?.getMonthlySchedules(widgetId)
        if (cursor !== null) {
            if (cursor.count > 0) {
                val activity = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
                val theme = activity.getWidgetTheme()
                // Negative themes index background_widget_themes as -theme-2, e.g. theme -3 gives
                // index 1 and -2 gives index 0; 0 means custom, and positive values leave the
                // summary unchanged.
                if (theme < 0) {
                    val themeNames = resources.getStringArray(R.array.background_widget_themes)
                    binding!!.includeTheme.textViewSummary.text = themeNames[theme * -1 - 2]
                } else {
                    if (theme == 0) binding!!.includeTheme.textViewSummary.text = resources.getString(R.string.custom)
                }
            }
            cursor.close()
        }
        
        val activity2 = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
        val kind = activity2.getKindOfWidget()
        // Kind 0 hides the folder row and its divider, kind 2 shows them; any other kind leaves
        // their visibility as it is.
        when (kind) {
            0 -> {
                binding!!.includeKindOfWidget.textViewSummary.text = resources.getString(R.string.schedule_daily)
                binding!!.includeFolderMemo.root.visibility = View.GONE
                binding!!.includeLineBottomOfIncludeFolderMemo.view.visibility = View.GONE
            }
            2 -> {
                binding!!.includeKindOfWidget.textViewSummary.text = resources.getString(R.string.memo)
                binding!!.includeFolderMemo.root.visibility = View.VISIBLE
                binding!!.includeLineBottomOfIncludeFolderMemo.view.visibility = View.VISIBLE
            }
        }
        
        val activity3 = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
        val folderTitle = activity3.getFolderTitle()
        val folderState = activity3.getFolderState()!!
        val folders = CalendarDatabase.getInstance(requireContext())?.getAllMemoFolders()
        if (folders !== null) {
            // Two slots beyond the folder rows: index 0 is general and the last is overall, e.g. 3
            // folders give size 5 with folders at 1 to 3 and overall at 4.
            memoFolderTitles = arrayOfNulls(folders.count + 2)
            memoFolderStates = IntArray(folders.count + 2)
            memoFolderTitles[0] = resources.getString(R.string.general)
            // Folder states: 1 = general, 2 = user folder, 0 = overall
            memoFolderStates[0] = 1
            if (folders.count > 0) {
                var index = 1
                do {
                    memoFolderTitles[index] = folders.getString(folders.getColumnIndexOrThrow("title"))
                    // An empty stored title is shown as a placeholder, so that placeholder, not
                    // the empty string, is what later gets matched and passed to setFolderInfo.
                    if (memoFolderTitles[index] == ""){
                        memoFolderTitles[index] = resources.getString(R.string.no_title_with_parentheses)
                    }
                    memoFolderStates[index] = 2
                    index++
                } while (folders.moveToNext())
            }
            folders.close()
            memoFolderTitles[memoFolderTitles.size-1] = resources.getString(R.string.overall)
            memoFolderStates[memoFolderTitles.size-1] = 0

            // States 0 and 1 occur once each, so they match by state alone; user folders (state 2)
            // must also match the title, so duplicate titles resolve to the first. With no match
            // the previous index, initially 0 (general), stays.
            for (i in memoFolderStates.indices) {
                if (folderState == memoFolderStates[i]) {
                    if (folderState != 2) {
                        selectedFolderIndex = i
                        break
                    } else
                        if (folderTitle == memoFolderTitles[i]) {
                            selectedFolderIndex = i
                            break
                        }
                }
            }
            binding!!.includeFolderMemo.textViewSummary.text = memoFolderTitles[selectedFolderIndex]
        }
    }

    private fun setLabels() {
        binding!!.includeHeaderPreset.textViewHeader.text = resources.getString(R.string.preset)
        binding!!.includeKindOfWidget.textViewTitle.text = resources.getString(R.string.kind_of_widget)
        binding!!.includeTheme.textViewTitle.text = resources.getString(R.string.theme)
        binding!!.includeFolderMemo.textViewTitle.text = resources.getString(R.string.folder)
    }

    /** Reads this widget's theme, kind and memo folder again into the rows. */
    fun refresh() {
        loadSettings()
    }

    /**
     * Changes only the summary text; the activity's stored theme is left untouched.
     */
    fun showCustomTheme() {
        binding!!.includeTheme.textViewSummary.text = resources.getString(R.string.custom)
    }

    fun prepareThemeAdapter(){
        // Copied into a fresh ArrayList so the custom entry can be appended.
        val subThemes = resources.getStringArray(R.array.background_widget_themes).toList() as MutableList<String>
        val subTheme: MutableList<String> = ArrayList()
        subTheme.addAll(subThemes)
        val activity = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
        if (activity.getEditingStyle() != null) {
            // Custom is added last and only when the activity has an editing style, so count - 1
            // is custom only in that case.
            subTheme.add(resources.getString(R.string.custom))
        }
        themeAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, subTheme)
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.includeTheme -> {
                if ( themeAdapter == null) {
                    prepareThemeAdapter()
                }
                // Positive themes other than 0 preselect position 1.
                var position = 1
                val activity = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
                val theme = activity.getWidgetTheme()
                if (theme < 0) {
                    val activity = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!
                    // Same mapping as in loadSettings: theme -4 preselects position 2.
                    position = activity.getWidgetTheme() * -1 - 2
                } else {
                    // Theme 0 preselects the last entry, the custom one when the adapter holds it.
                    if (theme == 0) position = themeAdapter!!.count - 1
                }

                // Choosing custom stores theme 0; any other entry stores -(i + 2), the inverse of
                // the -theme-2 mapping, e.g. position 1 stores -3. Both the style and the cached
                // theme are set before the style change and first-page refresh are triggered.
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.theme))
                    .setSingleChoiceItems(themeAdapter, position
                    ) { di, i ->
                        if ( themeAdapter!!.getItem(i) == resources.getString(R.string.custom)) {
                            (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.setStyleFromTheme(0)
                            (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.setCachedTheme(0)
                        } else {
                            (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.setStyleFromTheme(-(i + 2))
                            (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.setCachedTheme(-(i + 2))
                        }
                        // Shows the chosen entry's text directly instead of re-running
                        // loadSettings.
                        binding!!.includeTheme.textViewSummary.text = themeAdapter!!.getItem(i)
                        (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.onStyleChanged()
                        (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.refreshFirstPage()
                        di.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            }
            R.id.includeFolderMemo -> {
                // The chosen title and state code go to the activity together; selectedFolderIndex
                // is updated so the next opening preselects this folder.
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.folder))
                    .setSingleChoiceItems(memoFolderTitles, selectedFolderIndex
                    ) { dialogInterface: DialogInterface, i: Int ->
                        selectedFolderIndex = i
                        (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.setFolderInfo(
                            memoFolderTitles[selectedFolderIndex],
                            memoFolderStates[selectedFolderIndex]
                        )
                        // Only the summary changes here; the folder arrays are not rebuilt until
                        // loadSettings runs again.
                        binding!!.includeFolderMemo.textViewSummary.text = memoFolderTitles[selectedFolderIndex]
                        (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.onStyleChanged()
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            }
            R.id.includeKindOfWidget -> {
                val kinds = arrayOf(resources.getString(R.string.schedule_daily), resources.getString(R.string.memo))
                val position = (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.getKindOfWidget()
                // Stored kinds are even codes and are mapped to list positions: 0 to 0, 2 to 1, 4
                // to 2; unmatched values select 0.
                var positionToSelect = 0
                when (position) {
                    0-> positionToSelect = 0
                    2-> positionToSelect = 1
                    4-> positionToSelect = 2
                }
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.kind_of_widget))
                    .setSingleChoiceItems(kinds, positionToSelect
                    ) { dialog, index ->
                        // Widget kinds: 0 = daily schedule, 2 = memo, 4 = value
                        when (index) {
                            // Daily kind hides the folder row and its divider, matching kind 0 in
                            // loadSettings.
                            0 -> {
                                (context as ActivityForSettingAppWidgetDailyAndMemo?)?.setCachedKind(0)
                                binding!!.includeKindOfWidget.textViewSummary.text = resources.getString(R.string.schedule_daily)
                                binding!!.includeFolderMemo.root.visibility = View.GONE
                                binding!!.includeLineBottomOfIncludeFolderMemo.view.visibility = View.GONE
                            }
                            // Memo kind stores code 2 and shows the folder row again, so a folder
                            // can be chosen.
                            1 -> {
                                (context as ActivityForSettingAppWidgetDailyAndMemo?)?.setCachedKind(2)
                                binding!!.includeKindOfWidget.textViewSummary.text = resources.getString(R.string.memo)
                                binding!!.includeFolderMemo.root.visibility = View.VISIBLE
                                binding!!.includeLineBottomOfIncludeFolderMemo.view.visibility = View.VISIBLE
                            }
                            // Position 2 stores kind 4, shows the value label and hides the folder
                            // row like the daily kind.
                            2 -> {
                                (context as ActivityForSettingAppWidgetDailyAndMemo?)?.setCachedKind(4)
                                binding!!.includeKindOfWidget.textViewSummary.text = resources.getString(R.string.value)
                                binding!!.includeFolderMemo.root.visibility = View.GONE
                                binding!!.includeLineBottomOfIncludeFolderMemo.view.visibility = View.GONE
                            }
                        }
                        (context as ActivityForSettingAppWidgetDailyAndMemo?)!!.onStyleChanged()
                        // Dismissed after the choice is stored, so one tap applies the kind and
                        // closes the dialog.
                        dialog.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The arguments win over the field, since a fragment recreated by the system starts with
        // widgetId 0; the field is only the fallback when the key is absent.
        arguments?.let { widgetId = it.getInt("appWidgetId", widgetId) }
        binding = SettingAppWidgetDailyAndMemoGeneralBinding.inflate(inflater, container, false)

        setLabels()
        // Needs the inflated binding and the host activity, so it must run after inflate and while
        // the fragment is attached.
        loadSettings()
        setClickListeners()
        applyColors()

        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        // Released here so the fragment holds no views while the pager keeps it without a view;
        // any later binding!! access throws until onCreateView runs again.
        super.onDestroyView()
        // Released here so the fragment holds no views while the pager keeps it without a view.
        binding = null
    }
}
