/*
 * Builds the four pages of the yearly widget settings pager, each a RecyclerView of setting rows
 * rebuilt from themeInfo on every bind. A row's dialog writes one field of themeInfo in place,
 * after which applyChange marks the theme as custom (-1), stores a snapshot as the fragment's
 * previewThemeInfo, rebinds page 0 so the custom entry appears, refreshes the row and redraws the
 * fragment's preview. Picking a preset or the custom entry on page 0 replaces themeInfo with a new
 * object, hands it to the fragment and rebinds pages 1 to 3 so their rows read the new values. A
 * period pick only changes quarterMode.
 */
package app.widget2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PagerItemSettingAppWidgetBinding
import app.ui.ItemAdapter
import app.widget.db.ThemeInfo
import my.Frank.R
import my.appWidget.yearly.FragmentSettingAppWidgetYearly

/**
 * Pager of the yearly widget settings screen, one page per tab of the fragment: 0 general (preset
 * and period shown), 1 background, 2 lines, 3 font and icon. Each page holds its own RecyclerView
 * of rows that read and write themeInfo; choosing a preset replaces themeInfo.
 */
class ThemeSettingAdapter(private val context: Context, private val fragment: FragmentSettingAppWidgetYearly, var themeInfo: ThemeInfo) : RecyclerView.Adapter<ThemeSettingAdapter.ThemeSettingViewHolder>() {
    /**
     * Taken once from the constructor's context; every row title and string array below is read
     * through it.
     */
    private val resources = context.resources

    /**
     * Fixed at four to match the pages bindCategory builds; position 3 falls to its else branch,
     * the font and icon page.
     */
    override fun getItemCount(): Int {
        return 4
    }

    /**
     * Called only after a preset or custom pick, where themeInfo becomes a new object; manual
     * edits change themeInfo in place and do not call this.
     */
    private fun updateFragmentTheme(theme: ThemeInfo) {
        fragment.themeInfo = theme
    }

    /**
     * Holds one page. bindCategory replaces its row list and ItemAdapter on every bind, so no row
     * state survives a rebind except what themeInfo and the fragment hold.
     */
    inner class ThemeSettingViewHolder(private val binding: PagerItemSettingAppWidgetBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Used by the page 0 dialogs: a preset or period pick is not a manual style edit, so the
         * theme id is left as chosen before the dialog closes.
         */
        private fun applyChoiceAndDismiss(adapter: ItemAdapter, position: Int, dialog: DialogInterface) {
            applyChange(adapter, position, false)
            dialog.dismiss()
        }

        /**
         * requiresCustom is true for manual edits: themeInfo becomes the custom theme (-1), kept as
         * the fragment's previewThemeInfo, and page 0 is rebound to show the custom entry.
         */
        private fun applyChange(adapter: ItemAdapter, position: Int, requiresCustom: Boolean) {
            if (requiresCustom) {
                themeInfo.theme = -1
                // copy() takes a snapshot of the current values, so later edits to themeInfo leave
                // the stored custom theme as it is until the next manual edit stores a new one.
                fragment.previewThemeInfo = themeInfo.copy()
                // A page 0 built while previewThemeInfo was null lacks the custom entry, and its
                // summary still names the old preset; rebinding fixes both.
                notifyItemChanged(0)
            }
            // position is the tapped row's index in this page's list, as the row's click callback
            // received it.
            adapter.refreshItem(position)
            // The preview is drawn only while the fragment is attached; the change to themeInfo
            // stays either way.
            if (fragment.isAdded) fragment.showThemePreview(themeInfo, false)
        }

        /** The header-line color row stands at index 2 only while the line is shown. */
        private fun insertOrRemoveRow(optionItems: ArrayList<ItemSettingAppWidget>, lineBottomOfHeaderColorItem: ItemSettingAppWidget, adapter: ItemAdapter) {
            // The contains check keeps the row from being inserted twice when the line is already
            // shown. For a freshly built page [header, check box, border colour, opacity] the
            // colour row lands at 2, right after the check box.
            if (themeInfo.showLineBottomOfHeader && !optionItems.contains(lineBottomOfHeaderColorItem)) {
                optionItems.add(2, lineBottomOfHeaderColorItem)
                adapter.notifyItemInserted(2)
            } else if (!themeInfo.showLineBottomOfHeader && optionItems.contains(lineBottomOfHeaderColorItem)) {
                // Looked up rather than assumed to be 2, so removal works wherever the row stands.
                val position = optionItems.indexOf(lineBottomOfHeaderColorItem)
                optionItems.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
        }

        /**
         * Adds a colour row whose pick onSelected writes into themeInfo before it counts as a
         * manual edit. The lambdas read the themeInfo property when they run, so they write to
         * whichever object is current at that moment.
         */
        private fun colorItem(items: ArrayList<ItemSettingAppWidget>, adapter: ItemAdapter, color: Int, titleId: Int, onSelected: (Int) -> Unit) {
            items.add(ItemSettingAppWidget.FACTORY.createColorItem(context, color, resources.getString(titleId)) { position: Int, selectedColor: Int ->
                onSelected(selectedColor)
                applyChange(adapter, position, true)
            })
        }

        /**
         * Like colorItem, for a percent row: the picker offers min..max in steps of step, and a
         * stored value off that grid opens the picker at min. For example 50..200 step 5 gives 31
         * choices, and a stored 53 opens at 50.
         */
        private fun percentItem(items: ArrayList<ItemSettingAppWidget>, adapter: ItemAdapter, value: Int, titleId: Int, min: Int, max: Int, step: Int, onSelected: (Int) -> Unit) {
            items.add(ItemSettingAppWidget.FACTORY.createNumberItem(context, value, "%", resources.getString(titleId), min, max, step) { position: Int, selected: Int ->
                onSelected(selected)
                applyChange(adapter, position, true)
            })
        }

        fun bindCategory(position: Int) {
            // A fresh ItemAdapter per bind; its rows are handed over at the end, once items is
            // complete.
            val adapter = ItemAdapter(context, ArrayList())
            val items = ArrayList<ItemSettingAppWidget>()
            when (position) {
                0 -> {
                    // viewType 0 rows are section headers and get no click callback.
                    items.add(ItemSettingAppWidget(0, resources.getString(R.string.preset)))
                    var widgetThemes = resources.getStringArray(R.array.app_widget_yearly_themes)
                    // The custom entry is offered, last, only when a custom theme exists.
                    if (fragment.previewThemeInfo != null) {
                        widgetThemes = widgetThemes.plus(resources.getString(R.string.custom))
                    }
                    // With theme -1 the summary names the last entry, which is the custom one
                    // whenever previewThemeInfo is set; any other id indexes the preset names
                    // directly, so an id past the array would throw.
                    val themeItem = ItemSettingAppWidget(1, resources.getString(R.string.theme),
                        if (themeInfo.theme == -1) widgetThemes[widgetThemes.size - 1] else widgetThemes[themeInfo.theme])
                    // listPos preselects the current choice. The custom entry is recognised by the
                    // list being longer than the preset array and which being its last index: with
                    // n presets and a custom theme, which n restores the snapshot and 0 to n-1
                    // build that preset for this widget's id, period mode, year and period index.
                    themeItem.clickCallback = { itemPosition: Int ->
                        val listPos = if (themeInfo.theme == -1) widgetThemes.size - 1 else themeInfo.theme
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.widget_theme))
                            .setSingleChoiceItems(widgetThemes, listPos) { dialog, which ->
                                if (widgetThemes.size > resources.getStringArray(R.array.app_widget_yearly_themes).size && which == widgetThemes.size - 1) {
                                    // The custom theme comes back with the period now chosen.
                                    fragment.previewThemeInfo?.let {
                                        // The snapshot keeps its own year and period index; only
                                        // quarterMode follows the current setting. Its theme is
                                        // already -1, as applyChange stored it.
                                        themeInfo = it.copy(quarterMode = themeInfo.quarterMode)
                                    }
                                } else {
                                    // Preset values are built fresh, so manual edits drop out of
                                    // themeInfo and remain only in previewThemeInfo.
                                    themeInfo = CalendarThemeProvider(context).buildTheme(
                                        which,
                                        themeInfo.appWidgetId,
                                        themeInfo.quarterMode,
                                        themeInfo.selectedYear,
                                        themeInfo.selectedQuarterIndex
                                    )
                                }
                                themeItem.summary = widgetThemes[which]
                                // The fragment needs the new object, since themeInfo was replaced
                                // rather than changed.
                                updateFragmentTheme(themeInfo)
                                // Pages 1 to 3 show the new theme's values.
                                notifyItemRangeChanged(1, 3)
                                // Passing false keeps the picked theme id instead of turning it
                                // into -1.
                                applyChoiceAndDismiss(adapter, itemPosition, dialog)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                    items.add(themeItem)

                    val periods = resources.getStringArray(R.array.app_widget_yearly_periods)
                    // periods is indexed by quarterMode, the same value buildTheme takes as type,
                    // and the dialog's which is stored back as the mode.
                    val periodItem = ItemSettingAppWidget(1, resources.getString(R.string.display_period), periods[themeInfo.quarterMode])
                    periodItem.clickCallback = { itemPosition: Int ->
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.display_period))
                            .setSingleChoiceItems(periods, themeInfo.quarterMode) { dialog, which ->
                                themeInfo.quarterMode = which
                                periodItem.summary = periods[which]
                                // The preview shows today's period of the new mode.
                                fragment.updateCurrentPosition(which)
                                // A period change is not a style edit, so the theme keeps its id.
                                applyChoiceAndDismiss(adapter, itemPosition, dialog)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                    }
                    items.add(periodItem)
                }

                1 -> {
                    // From Android 12 (S) on, the system rounds the widget, so no radius row.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        items.add(ItemSettingAppWidget(0, resources.getString(R.string.shape)))
                        // Corner radius is a plain number from 0 to 5 in steps of 1, shown without
                        // a unit.
                        items.add(ItemSettingAppWidget.FACTORY.createNumberItem(context, themeInfo.widgetCornerRadius, null,
                            resources.getString(R.string.amount_of_corner_radius_of_app_widget_background), 0, 5, 1) { position, progress ->
                            themeInfo.widgetCornerRadius = progress
                            applyChange(adapter, position, true)
                        })
                    }
                    items.add(ItemSettingAppWidget(0, resources.getString(R.string.color)))
                    colorItem(items, adapter, themeInfo.headerColor, R.string.header) { themeInfo.headerColor = it }
                    colorItem(items, adapter, themeInfo.monthAreaColor, R.string.month_area) { themeInfo.monthAreaColor = it }
                    colorItem(items, adapter, themeInfo.todayOutlineColor, R.string.outline_of_today) { themeInfo.todayOutlineColor = it }
                    // Both opacities are percents from 0 to 100 in steps of 1.
                    percentItem(items, adapter, themeInfo.backgroundOpacity, R.string.opacity, 0, 100, 1) { themeInfo.backgroundOpacity = it }
                    percentItem(items, adapter, themeInfo.priorityOpacity, R.string.priority_opacity, 0, 100, 1) { themeInfo.priorityOpacity = it }
                }

                2 -> {
                    items.add(ItemSettingAppWidget(0, resources.getString(R.string.visibility_and_color)))
                    // Built up front but added only through insertOrRemoveRow, so it is listed
                    // just while the line is shown.
                    val lineBottomOfHeaderColorItem = ItemSettingAppWidget.FACTORY.createColorItem(context, themeInfo.lineBottomOfHeaderColor,
                        resources.getString(R.string.color_of_line_bottom_of_title)) { position: Int, selectedColor: Int ->
                        themeInfo.lineBottomOfHeaderColor = selectedColor
                        applyChange(adapter, position, true)
                    }
                    items.add(ItemSettingAppWidget.FACTORY.createCheckboxItem(resources, themeInfo.showLineBottomOfHeader,
                        resources.getString(R.string.setting_for_visibility_of_line_bottom_of_title)) { position: Int, isVisible: Boolean ->
                        themeInfo.showLineBottomOfHeader = isVisible
                        // Switches off row animations on this page's list before the colour row is
                        // inserted or removed; nothing here sets it back.
                        binding.recyclerView.itemAnimator = null
                        // The check box sits at index 1 and the colour row enters or leaves index
                        // 2, so the check box's position passed to applyChange stays valid.
                        insertOrRemoveRow(items, lineBottomOfHeaderColorItem, adapter)
                        applyChange(adapter, position, true)
                    })
                    colorItem(items, adapter, themeInfo.monthAreaBorderColor, R.string.line_between_months) { themeInfo.monthAreaBorderColor = it }
                    percentItem(items, adapter, themeInfo.lineOpacity, R.string.opacity, 0, 100, 1) { themeInfo.lineOpacity = it }
                    // Places the colour row at index 2 in the initial list when the line is shown,
                    // before the list is given to the adapter.
                    insertOrRemoveRow(items, lineBottomOfHeaderColorItem, adapter)
                }

                else -> {
                    items.add(ItemSettingAppWidget(0, resources.getString(R.string.color)))
                    colorItem(items, adapter, themeInfo.headerTextColor, R.string.header) { themeInfo.headerTextColor = it }
                    colorItem(items, adapter, themeInfo.headerIconColor, R.string.header_icon) { themeInfo.headerIconColor = it }
                    colorItem(items, adapter, themeInfo.dayTextColor, R.string.day_weekday) { themeInfo.dayTextColor = it }
                    colorItem(items, adapter, themeInfo.saturdayTextColor, R.string.day_saturday) { themeInfo.saturdayTextColor = it }
                    colorItem(items, adapter, themeInfo.sundayTextColor, R.string.day_sunday_and_holiday) { themeInfo.sundayTextColor = it }
                    percentItem(items, adapter, themeInfo.textAndIconOpacity, R.string.opacity, 0, 100, 1) { themeInfo.textAndIconOpacity = it }
                    items.add(ItemSettingAppWidget(0, resources.getString(R.string.size)))
                    // Menu and item text sizes are percents from 50 to 200 in steps of 5.
                    percentItem(items, adapter, themeInfo.textSize, R.string.fontSizeOfMenus, 50, 200, 5) { themeInfo.textSize = it }
                    percentItem(items, adapter, themeInfo.contentSize, R.string.fontSizeOfItems, 50, 200, 5) { themeInfo.contentSize = it }
                }
            }
            // On page 2 this is the same list insertOrRemoveRow later changes from the check box
            // callback.
            adapter.items = items
            binding.recyclerView.adapter = adapter
            // Tells RecyclerView that adapter changes do not alter its own size, so row inserts
            // and removals do not relayout the list view itself.
            binding.recyclerView.setHasFixedSize(true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeSettingViewHolder {
        // Each page inflates the same pager layout unattached; RecyclerView attaches it.
        return ThemeSettingViewHolder(PagerItemSettingAppWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ThemeSettingViewHolder, position: Int) {
        // Every bind rebuilds the page from themeInfo, which is how notifyItemChanged and
        // notifyItemRangeChanged above refresh pages.
        holder.bindCategory(position)
    }
}
