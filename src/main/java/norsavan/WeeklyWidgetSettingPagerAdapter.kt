/*
 * Backs a four-page settings pager for a weekly schedule app widget, where each page is a
 * RecyclerView of setting rows that bindCategory builds for its page index. Every row callback
 * edits the shared themeInfo in place and then calls applyVisibilityChange. That call marks the
 * theme as custom (-1), saves a copy in fragment.previewInfo, refreshes page 0 and asks the
 * fragment to redraw its preview. Picking a preset on page 0 works differently: it swaps in a new
 * theme object, hands it to the fragment, then notifies pages 1 to 3 so their rows are rebuilt
 * from the new values.
 */
package norsavan

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PagerItemSettingAppWidgetBinding
import app.log.Logger
import app.schedule.ScheduleWeeklyTheme
import app.ui.ItemAdapter
import app.widget2.ItemSettingAppWidget
import my.Frank.R
import my.appWidget.weekly.setting.view.WeeklyAppWidgetSettingFragment
import theme.ThemeProvider

/**
 * themeInfo is a public var that the preset dialog reassigns. The inner view holders read it
 * through the adapter at call time, so callbacks made after a swap edit the new object.
 */
class WeeklyWidgetSettingPagerAdapter(private val context: Context, private val fragment: WeeklyAppWidgetSettingFragment, var themeInfo: ScheduleWeeklyTheme) : RecyclerView.Adapter<WeeklyWidgetSettingPagerAdapter.SettingPageViewHolder>() {
    /**
     * Cached once, and used for every string and string-array lookup in bindCategory.
     */
    private val resources = context.resources

    /**
     * The page count is fixed at four: 0 is the theme preset, 1 is shape and colors, 2 is the line
     * under the header, and 3 (the else branch) is text colors and sizes.
     */
    override fun getItemCount(): Int {
        return 4
    }

    /**
     * Needed because a preset choice replaces themeInfo with a new object instead of mutating it,
     * so the fragment would otherwise keep its old reference.
     */
    private fun updateFragmentTheme(theme: ScheduleWeeklyTheme) {
        fragment.themeInfo = theme
    }

    /**
     * Holds one page. The inner modifier gives it access to the adapter's context, fragment,
     * themeInfo and notify methods.
     */
    inner class SettingPageViewHolder(private val binding: PagerItemSettingAppWidgetBinding): RecyclerView.ViewHolder(binding.root) {

        /**
         * Passes false so a preset choice keeps its preset index and previewInfo is left alone,
         * unlike manual edits, which turn the theme into the custom one.
         */
        private fun applyChoiceAndDismiss(adapter: ItemAdapter, position: Int, dialog: DialogInterface) {
            applyVisibilityChange(adapter, position, false)
            dialog.dismiss()
        }

        /**
         * The isAdded check skips the preview redraw when a callback fires while the fragment is
         * not attached.
         */
        private fun refreshWidgetIfAdded() {
            if (fragment.isAdded) fragment.updatePreview(themeInfo, false)
        }

        /**
         * Called by every row callback after it writes its field. With requiresPreview true, the
         * order is: mark custom, snapshot, refresh page 0, refresh the row, redraw the preview.
         */
        private fun applyVisibilityChange(adapter: ItemAdapter, position: Int, requiresPreview: Boolean) {
            if (requiresPreview) {
                // A manual change turns the current theme into the custom one (-1).
                themeInfo.theme = -1
                // The copy keeps the custom values apart from later edits. Once previewInfo is
                // non-null, page 0 appends a custom entry that the dialog can restore from this
                // copy.
                fragment.previewInfo = themeInfo.copy()

                // Notify the theme change.
                notifyItemChanged(0)
            }

            // Update the UI list
            adapter.refreshItem(position)

            // The theme has changed, refresh the widget display.
            refreshWidgetIfAdded()
        }

        /**
         * Keeps the header-line color row at index 2, after the group title at 0 and the checkbox
         * at 1, only while showLineBottomOfHeader is true. The contains checks stop a second
         * insert or a removal of a missing row.
         */
        private fun insertOrRemoveRow(optionItems: ArrayList<ItemSettingAppWidget>, lineBottomOfHeaderColorItem: ItemSettingAppWidget, adapter: ItemAdapter, themeInfo: ScheduleWeeklyTheme) {
            if (themeInfo.showLineBottomOfHeader && !optionItems.contains(lineBottomOfHeaderColorItem)) {
                // Example: [title, checkbox, opacity] with the line shown becomes [title,
                // checkbox, color, opacity], and position 2 is reported as inserted.
                optionItems.add(2, lineBottomOfHeaderColorItem)
                adapter.notifyItemInserted(2)
            } else if (!themeInfo.showLineBottomOfHeader && optionItems.contains(lineBottomOfHeaderColorItem)) {
                // The index is looked up rather than assumed, so the removal reports whichever
                // position the row actually holds.
                val position = optionItems.indexOf(lineBottomOfHeaderColorItem)
                optionItems.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
        }

        /**
         * Builds a new ItemAdapter and a new row list on every bind, so rows always start from the
         * current themeInfo values. Each group opens with a row made by the two-argument
         * constructor with 0.
         */
        fun bindCategory(position: Int) {
            val optionItems = ArrayList<ItemSettingAppWidget>()

            // This empty list goes only to the constructor. The rows built below are assigned
            // later through adapter.items.
            val adapter = ItemAdapter(context, optionItems)
            val items = ArrayList<ItemSettingAppWidget>()
            // position is the pager page index, not a row index. Row callbacks receive their own
            // position parameter, which shadows this one.
            when (position) {
                0 -> {
                    val categoryItemTitle = resources.getString(R.string.preset)
                    items.add(ItemSettingAppWidget(
                        0,
                        categoryItemTitle))

                    // Preset names taken from the resource array. A chosen index is passed
                    // straight to createTheme.
                    var widgetThemes = resources.getStringArray(R.array.app_widget_weekly_themes)

                    // Adds the custom entry as the last element only after previewInfo exists.
                    // With, say, 5 presets, the list then has 6 entries and custom is index 5.
                    if (fragment.previewInfo != null) {
                        widgetThemes = widgetThemes.plus(resources.getString(R.string.custom))
                    }

                    // A theme index of -1 stands for the custom theme, which is the last entry.
                    val titleToDisplay: String = if (themeInfo.theme == -1) {
                        // With theme -1 and 6 entries, this shows widgetThemes[5], the custom
                        // name. Otherwise the preset index picks its own name.
                        widgetThemes[widgetThemes.size - 1]
                    } else {
                        widgetThemes[themeInfo.theme]
                    }
                    val itemTitle = resources.getString(R.string.theme)
                    val themeItem = ItemSettingAppWidget(
                        1,
                        itemTitle,
                        titleToDisplay)

                    // Opens a single-choice dialog preselecting the current entry: the last index
                    // for custom, otherwise the preset index.
                    themeItem.clickCallback = { position: Int ->
                        // A theme index of -1 stands for the custom theme, which is the last entry.
                        val listPos = if (themeInfo.theme == -1) {
                            widgetThemes.size - 1
                        } else {
                            themeInfo.theme
                        }
                        Logger.logger.tag("dshgoewthiowet").log("listPos: " + themeInfo.theme)
                        val dialog = AlertDialog.Builder(
                            context).setTitle(resources.getString(R.string.widget_theme))
                            .setSingleChoiceItems(widgetThemes, listPos, DialogInterface.OnClickListener { dialog, which ->
                                val themeProvider = ThemeProvider(context)
                                // Choosing the custom theme
                                if (widgetThemes.size > resources.getStringArray(R.array.app_widget_weekly_themes).size && which == widgetThemes.size - 1) {
                                    // Restore the custom theme.
                                    fragment.previewInfo?.let {
                                        // The theme counts as custom only when the list is longer
                                        // than the preset array and the last entry was picked. A
                                        // copy is restored so later edits leave the saved
                                        // previewInfo unchanged.
                                        themeInfo = it.copy()
                                    }
                                } else {
                                    // Build the chosen preset theme.
                                    themeInfo = themeProvider.createTheme(
                                        which,
                                        themeInfo.appWidgetId,
                                        themeInfo.selectedYear,
                                        themeInfo.selectedWeekOfYear,
                                        1
                                    )
                                }
                                // which indexes the same array the dialog showed, so the summary
                                // always matches the chosen entry.
                                themeItem.summary = widgetThemes[which]
                                // Must follow the reassignment above, so the fragment receives the
                                // new object and not the replaced one.
                                updateFragmentTheme(themeInfo)
                                // Notifies pages 1 to 3, whose rows were built from the old
                                // values, so they get rebound from the new themeInfo.
                                notifyItemRangeChanged(1, 3)
                                // Refreshes the theme row and the preview, then closes the dialog
                                // without marking the theme as custom.
                                applyChoiceAndDismiss(adapter, position, dialog)
                            })
                            .setNegativeButton(R.string.cancel, null)
                        dialog.show()
                    }
                    items.add(themeItem)
                }

                1 -> {
                    // The shape group and its corner-radius row are added only below Android 12.
                    // On newer versions, page 1 starts with the color group.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        // Shape settings
                        val categoryShapeTitle = resources.getString(R.string.shape)
                        items.add(ItemSettingAppWidget(
                            0,
                            categoryShapeTitle))
                        val radiusSettingTitle = resources.getString(R.string.amount_of_corner_radius_of_app_widget_background)
                        // The current radius, no unit suffix, the title, and the values 0, 5 and 1
                        // are handed to createNumberItem. Its callback stores the reported
                        // progress as the new radius.
                        items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                            context,
                            themeInfo.widgetCornerRadius,
                            null,
                            radiusSettingTitle,
                            0,
                            5,
                            1
                        ) { position, progress ->
                            themeInfo.widgetCornerRadius = progress
                            // true makes a radius change turn the theme into the custom one, like
                            // every other manual edit.
                            applyVisibilityChange(adapter, position, true)
                        })
                    }

                    // Color settings
                    val categoryColorTitle = resources.getString(R.string.color)
                    // All four color rows below follow one pattern: store the picked color in
                    // their own themeInfo field, then call applyVisibilityChange with true.
                    items.add(ItemSettingAppWidget(
                        0,
                        categoryColorTitle))
                    val headerTextTitle = resources.getString(R.string.header)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.headerColor,
                        headerTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.headerColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val cell1TextTitle = resources.getString(R.string.event_area1)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.cell1Color,
                        cell1TextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.cell1Color = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val cell2TextTitle = resources.getString(R.string.event_area2)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.cell2Color,
                        cell2TextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.cell2Color = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val todayTitle = resources.getString(R.string.today)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.todayAreaColor,
                        todayTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.todayAreaColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val bgOpacityTitle = resources.getString(R.string.opacity)
                    // Background opacity is passed with a "%" suffix and the values 0, 100 and 1.
                    // The callback stores the value it receives as backgroundOpacity.
                    items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                        context,
                        themeInfo.backgroundOpacity,
                        "%",
                        bgOpacityTitle,
                        0,
                        100,
                        1
                    ) { position: Int, selectedAlpha: Int ->
                        themeInfo.backgroundOpacity = selectedAlpha
                        applyVisibilityChange(adapter, position, true)
                    })
                }

                // The header-line page. Only the color row's presence depends on the checkbox.
                2 -> {
                    // Visibility and color settings
                    val tvShowTitle = resources.getString(R.string.visibility_and_color)
                    items.add(ItemSettingAppWidget(
                        0,
                        tvShowTitle))
                    val visibleSettingTitle = resources.getString(R.string.setting_for_visibility_of_line_bottom_of_title)
                    val lineBottomOfTitleColorTitle = resources.getString(R.string.color_of_line_bottom_of_title)
                    // Built up front but not added here. insertOrRemoveRow places it after the
                    // other rows are added, and again on each checkbox change, so the same
                    // instance is what contains and indexOf look for.
                    val lineBottomOfHeaderColorItem = ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.lineBottomOfHeaderColor,
                        lineBottomOfTitleColorTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.lineBottomOfHeaderColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    }

                    // The checkbox writes the new visibility before the row list is changed,
                    // because insertOrRemoveRow decides from showLineBottomOfHeader.
                    items.add(ItemSettingAppWidget.FACTORY.createCheckboxItem(
                        resources,
                        themeInfo.showLineBottomOfHeader,
                        visibleSettingTitle
                    ) { position: Int, isVisible: Boolean ->
                        themeInfo.showLineBottomOfHeader = isVisible

                        // Turns off item animations for this page's list before the row is
                        // inserted or removed. It stays off for the rest of the page's life.
                        binding.recyclerView.itemAnimator = null
                        insertOrRemoveRow(items, lineBottomOfHeaderColorItem, adapter, themeInfo)
                        // position is the checkbox row at index 1. An insert or removal at index 2
                        // does not move it.
                        applyVisibilityChange(adapter, position, true)
                    })
                    val lineBottomOfTitleOpacityTitle = resources.getString(R.string.opacity)
                    // The line opacity row takes the same 0, 100, 1 values and "%" suffix as the
                    // other opacity rows. After it is added, the initial insertOrRemoveRow call
                    // places the color row according to the saved visibility.
                    items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                        context,
                        themeInfo.lineOpacity,
                        "%",
                        lineBottomOfTitleOpacityTitle,
                        0,
                        100,
                        1
                    ) { position: Int, selectedAlpha: Int ->
                        themeInfo.lineOpacity = selectedAlpha
                        applyVisibilityChange(adapter, position, true)
                    })

                    // Add or remove the line bottom of header color by the switch status.
                    insertOrRemoveRow(items, lineBottomOfHeaderColorItem, adapter, themeInfo)
                }

                else -> {
                    // Any page index other than 0 to 2 reaches this branch. With four pages, that
                    // is only page 3.
                    val categoryTextTitle = resources.getString(R.string.color)
                    items.add(ItemSettingAppWidget(
                        0,
                        categoryTextTitle))
                    val yearMonthTextTitle = resources.getString(R.string.header_yearMonth_text)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.headerTitleTextColor,
                        yearMonthTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.headerTitleTextColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val daysHourTextTitle = resources.getString(R.string.header_week_text)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.headerSubtitleTextColor,
                        daysHourTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.headerSubtitleTextColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val headerIconTitle = resources.getString(R.string.header_icon)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.headerIconColor,
                        headerIconTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.headerIconColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val weekdayTextTitle = resources.getString(R.string.day_weekday)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.weekdayTextColor,
                        weekdayTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.weekdayTextColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val saturdayTextTitle = resources.getString(R.string.day_saturday)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.saturdayTextColor,
                        saturdayTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.saturdayTextColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val sundayTextTitle = resources.getString(R.string.day_sunday_and_holiday)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.sundayTextColor,
                        sundayTextTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.sundayTextColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val eventCountTitle = resources.getString(R.string.lunar_date_and_items_count_font)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.eventCountColor,
                        eventCountTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.eventCountColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val bottomButtonTitle = resources.getString(R.string.bottom_button)
                    items.add(ItemSettingAppWidget.FACTORY.createColorItem(
                        context,
                        themeInfo.bottomButtonColor,
                        bottomButtonTitle
                    ) { position: Int, selectedColor: Int ->
                        themeInfo.bottomButtonColor = selectedColor
                        applyVisibilityChange(adapter, position, true)
                    })
                    val textAndIconOpacityTitle = resources.getString(R.string.opacity)
                    items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                        context,
                        themeInfo.textAndIconOpacity,
                        "%",
                        textAndIconOpacityTitle,
                        0,
                        100,
                        1
                    ) { position: Int, selectedAlpha: Int ->
                        themeInfo.textAndIconOpacity = selectedAlpha
                        applyVisibilityChange(adapter, position, true)
                    })
                    val categorySizeTitle = resources.getString(R.string.size)
                    items.add(ItemSettingAppWidget(
                        0,
                        categorySizeTitle))
                    val menuFontSizeTitle = resources.getString(R.string.fontSizeOfMenus)
                    // Both font-size rows pass "%" and the values 50, 200 and 5. The callbacks
                    // store the value received as menuTextSize or contentTextSize.
                    items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                        context,
                        themeInfo.menuTextSize,
                        "%",
                        menuFontSizeTitle,
                        50,
                        200,
                        5
                    ) { position: Int, fontSize: Int ->
                        themeInfo.menuTextSize = fontSize
                        applyVisibilityChange(adapter, position, true)
                    })
                    val contentFontSizeTitle = resources.getString(R.string.fontSizeOfItems)
                    items.add(ItemSettingAppWidget.FACTORY.createNumberItem(
                        context,
                        themeInfo.contentTextSize,
                        "%",
                        contentFontSizeTitle,
                        50,
                        200,
                        5
                    ) { position: Int, fontSize: Int ->
                        themeInfo.contentTextSize = fontSize
                        applyVisibilityChange(adapter, position, true)
                    })
                }
            }
            // Assigned after every row, including the conditionally inserted color row, has been
            // added. This is the list that later callbacks and insertOrRemoveRow change.
            adapter.items = items
            binding.recyclerView.adapter = adapter
            // Set after the adapter. Row inserts and removals on page 2 then happen inside a list
            // whose own size does not depend on its content.
            binding.recyclerView.setHasFixedSize(true)
        }
    }

    /**
     * Inflated with attachToParent false, because RecyclerView attaches the holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingPageViewHolder {
        return SettingPageViewHolder(PagerItemSettingAppWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Every bind rebuilds the page from scratch, so a notifyItemChanged or notifyItemRangeChanged
     * call on a page refreshes all of its rows.
     */
    override fun onBindViewHolder(holder: SettingPageViewHolder, position: Int) {
        holder.bindCategory(position)
    }
}
