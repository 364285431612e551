/*
 * Builds a four-page settings pager for a monthly app widget theme. Each page holds its own nested
 * list of setting rows, and that list is rebuilt from the shared mutable themeInfo every time the
 * page binds. Row edits write straight into themeInfo and then go through applySelection.
 * applySelection marks the theme as custom, hands the fragment a pending copy, rebinds page 0 and
 * refreshes the preview. Picking a preset on page 0 instead replaces themeInfo, pushes it through
 * setThemeInfo and rebinds pages 1 to 3. Checkbox rows insert or remove a dependent row in their
 * page's list and notify the nested adapter.
 */
package settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PagerItemSettingAppWidgetBinding
import app.schedule.theme.ScheduleMonthlyTheme
import app.ui.ItemAdapter
import app.widget2.ItemSettingAppWidget
import my.Frank.R
import my.appWidget.monthly.FragmentSettingAppWidgetMonthly2

/**
 * Holds a single themeInfo object that every page reads when it binds and every row callback
 * changes. The fragment receives both the pending copies and the preview refreshes.
 */
class SettingsAdapter(private val context: Context, private val fragment: FragmentSettingAppWidgetMonthly2, themeInfo: ScheduleMonthlyTheme) :
    RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>() {
    private val resources: Resources
    /**
     * Reassigned when a preset or the custom entry is picked on page 0. Callbacks read this
     * property at the moment they run instead of keeping an earlier value, so rows created before
     * the swap still edit the new object.
     */
    var themeInfo: ScheduleMonthlyTheme

    init {
        resources = context.resources
        this.themeInfo = themeInfo
    }

    // 获取数量
    override fun getItemCount(): Int {
        // The page count is fixed. Positions 0, 1 and 2 each have their own branch in bindItems,
        // and position 3 falls into the else branch.
        return 4
    }

    // 绑定 ViewHolder
    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        // Binding always rebuilds the page from the current themeInfo. This is why the
        // notifyItemChanged and notifyItemRangeChanged calls elsewhere are enough to show new
        // values.
        holder.bindItems(position)
    }

    // 初始化 ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        // attachToParent is false because RecyclerView adds the holder's view to the parent
        // itself.
        val binding = PagerItemSettingAppWidgetBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return SettingViewHolder(binding)
    }

    inner class SettingViewHolder(private val binding: PagerItemSettingAppWidgetBinding) :
            RecyclerView.ViewHolder(binding.root) {

        /**
         * Creates a fresh rows list and a fresh ItemAdapter on every bind, so what a page shows
         * comes only from themeInfo at bind time. Each row callback captures this page's items
         * list and adapter.
         */
        fun bindItems(position: Int) {
            val settingItems = ArrayList<ItemSettingAppWidget>()
            // The adapter is built before the rows so their callbacks can capture it. Its list is
            // replaced by items once all rows are added.
            val itemAdapterSettings = ItemAdapter(context, settingItems)
            val items: ArrayList<ItemSettingAppWidget> = ArrayList()

            when (position) {
                0    -> {
                    val themesHeader = resources.getString(R.string.preset)
                    items.add(ItemSettingAppWidget(0, themesHeader))

                    var themes: Array<String> = resources.getStringArray(R.array.app_widget_monthly_themes)

                    // The extra custom entry exists only while the fragment holds a pending theme,
                    // and it is always the last entry.
                    if (fragment.getPendingThemeInfo() != null) {
                        themes = themes + resources.getString(R.string.custom)
                    }

                    // A theme value of -1 means custom and maps to the last entry. For example,
                    // three presets plus custom give a size of 4, so -1 shows index 3. A preset
                    // index such as 2 shows its own name.
                    val summary = if (themeInfo.theme == -1) themes[themes.size - 1] else themes[themeInfo.theme]
                    val theme = resources.getString(R.string.theme)
                    val itemTheme = ItemSettingAppWidget(1, theme, summary)
                    // xPos is this row's position in the nested list. It is passed on so that only
                    // this row is redrawn after the choice.
                    itemTheme.clickCallback = { xPos: Int ->
                        val checkedTheme = if (themeInfo.theme == -1) themes.size - 1 else themeInfo.theme

                        AlertDialog.Builder(context)
                                .setTitle(resources.getString(R.string.widget_theme))
                                .setSingleChoiceItems(themes, checkedTheme) { dialog, which ->
                                    if (themes.size > resources.getStringArray(R.array.app_widget_monthly_themes).size && which == themes.size - 1) {
                                        // 自定义设置
                                        val customTheme = fragment.getPendingThemeInfo()

                                        // If the pending theme is null at this point, themeInfo is
                                        // left as it was, but the summary and the refreshes below
                                        // still run.
                                        if (customTheme != null) {
                                            // Works on copy() of the pending theme rather than the
                                            // fragment's stored object, in the same way
                                            // applySelection hands over a copy.
                                            themeInfo = customTheme.copy()
                                        }
                                    } else {
                                        // Builds the chosen preset while keeping this widget's id
                                        // and selected year. The month is passed one lower than
                                        // stored, so a selectedMonth of 5 is sent as 4.
                                        themeInfo = ScheduleThemeProvider(context).createTheme(
                                                which,
                                                themeInfo.appWidgetId,
                                                themeInfo.selectedYear,
                                                themeInfo.selectedMonth - 1,
                                                1)
                                    }

                                    // Updates the summary text in the row object itself. It
                                    // appears on screen after the row is redrawn by
                                    // selectAndDismiss.
                                    itemTheme.summary = themes[which]
                                    updateWidgetTheme(themeInfo)
                                    // Rebinds pages 1 to 3 (start 1, count 3) so their rows show
                                    // the newly created themeInfo. Page 0 only needs its row
                                    // redrawn.
                                    notifyItemRangeChanged(1, 3)
                                    // Passes refreshItem false so the new preset's theme value is
                                    // kept and not overwritten with -1.
                                    selectAndDismiss(itemAdapterSettings, xPos, dialog)
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                    }
                    items.add(itemTheme)
                }

                1    -> {
                    val shape = resources.getString(R.string.shape)
                    items.add(ItemSettingAppWidget(0, shape))
                    // This is the index where the more-transparent row is inserted, which is
                    // always just before the opacity row. Below S the rows are header 0, corner
                    // radius 1, independent 2, colour header 3, header colour 4 and day area 5, so
                    // the index is 6. From S on there is no corner radius row, which gives 5.
                    val insertIndex: Int
                    // The corner radius row is only offered below Android 12. Its values run from
                    // 0 to 5 in steps of 1.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        val cornerRadius = resources.getString(R.string.amount_of_corner_radius_of_app_widget_background)
                        items.add(
                                ItemSettingAppWidget.createNumberItem(context, themeInfo.widgetCornerRadius, null, cornerRadius, 0, 5, 1) { xPos: Int, value: Int ->
                                    themeInfo.widgetCornerRadius = value

                                    applySelection(itemAdapterSettings, xPos, true)
                                }
                        )
                        insertIndex = 6
                    } else {
                        insertIndex = 5
                    }

                    val more_transparent_another_month_area = resources.getString(R.string.more_transparent_another_month_area)
                    val summary = resources.getString(R.string.summary_of_more_transparent_another_month_area)
                    // Built but not added here. syncIndependentItem decides whether it appears,
                    // depending on isIndependentArea.
                    val moreTransparentItem = ItemSettingAppWidget.createCheckboxItem(resources, themeInfo.isMoreTransparentBeforeNextMonthArea, more_transparent_another_month_area, summary) { xPos: Int, isChecked: Boolean ->
                        themeInfo.isMoreTransparentBeforeNextMonthArea = isChecked

                        applySelection(itemAdapterSettings, xPos, true)
                    }
                    val title_of_independent_area = resources.getString(R.string.title_of_independent_area)
                    val summary_of_independent_area = resources.getString(R.string.summary_of_independent_area)
                    items.add(
                            ItemSettingAppWidget.createCheckboxItem(resources, themeInfo.isIndependentArea, title_of_independent_area, summary_of_independent_area) { xPos: Int, isChecked: Boolean ->
                                themeInfo.isIndependentArea = isChecked
                                // Shows or hides the dependent row first, so that applySelection
                                // then redraws the checkbox at its unchanged xPos.
                                syncIndependentItem(items, moreTransparentItem, itemAdapterSettings, insertIndex)

                                applySelection(itemAdapterSettings, xPos, true)
                            }
                    )

                    val colorHeader = resources.getString(R.string.color)
                    items.add(ItemSettingAppWidget(0, colorHeader))

                    val colorOfHeader = resources.getString(R.string.header)
                    items.add(
                            ItemSettingAppWidget.createColorItem(context, themeInfo.headerColor, colorOfHeader) { xPos: Int, v: Int ->
                                themeInfo.headerColor = v

                                applySelection(itemAdapterSettings, xPos, true)
                            }
                    )

                    val colorOfDayArea = resources.getString(R.string.day_area)
                    items.add(
                            ItemSettingAppWidget.createColorItem(context, themeInfo.dateAreaColor, colorOfDayArea) { xPos: Int, v: Int ->
                                themeInfo.dateAreaColor = v

                                applySelection(itemAdapterSettings, xPos, true)
                            }
                    )

                    val opacity = resources.getString(R.string.opacity)
                    // Opacity runs from 0 to 100 percent in steps of 1.
                    items.add(ItemSettingAppWidget.createNumberItem(context, themeInfo.backgroundOpacity, "%", opacity, 0, 100, 1) { xPos: Int, value: Int ->
                        themeInfo.backgroundOpacity = value

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    // Runs after every row is added, because inserting at index 6 or 5 needs the
                    // list to be at least that long already.
                    syncIndependentItem(items, moreTransparentItem, itemAdapterSettings, insertIndex)
                }

                2    -> {
                    val colorHeader = resources.getString(R.string.visibility_and_color)
                    items.add(ItemSettingAppWidget(0, colorHeader))

                    // Built but not added directly. syncLineItem places it at index 2, right after
                    // the visibility checkbox at index 1, whenever the line is shown.
                    val lineColorItem = ItemSettingAppWidget.createColorItem(context, themeInfo.lineBottomOfHeaderColor, resources.getString(R.string.color_of_line_bottom_of_title)) { xPos: Int, v: Int ->
                        themeInfo.lineBottomOfHeaderColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    }
                    items.add(ItemSettingAppWidget.createCheckboxItem(resources, themeInfo.showLineBottomOfHeader, resources.getString(R.string.setting_for_visibility_of_line_bottom_of_title)) { xPos: Int, isShow: Boolean ->
                        themeInfo.showLineBottomOfHeader = isShow

                        // Turns off item animations for this page's list. The setting stays on the
                        // holder's RecyclerView even after the page rebinds.
                        binding.recyclerView.itemAnimator = null
                        syncLineItem(items, lineColorItem, itemAdapterSettings)
                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.dateAreaBorderColor, resources.getString(R.string.color_of_line_split_for_item_area)) { xPos: Int, v: Int ->
                        themeInfo.dateAreaBorderColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.todayOutlineColor, resources.getString(R.string.today_outline_color)) { xPos: Int, v: Int ->
                        themeInfo.todayOutlineColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createNumberItem(context, themeInfo.lineOpacity, "%", resources.getString(R.string.opacity), 0, 100, 1) { xPos: Int, value: Int ->
                        themeInfo.lineOpacity = value

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    // Sets the initial visibility of the line colour row once the rest of the list
                    // exists.
                    syncLineItem(items, lineColorItem, itemAdapterSettings)
                }

                else -> {
                    val text = resources.getString(R.string.shape)
                    items.add(ItemSettingAppWidget(0, text))

                    val titleStyles = resources.getStringArray(R.array.title_styles)
                    val titleStyle = resources.getString(R.string.title_style)
                    // A headerStyle of 0 maps to the first style, and any other value maps to the
                    // second. checkedStyle below uses the same rule.
                    val titleStyleSummary = if (themeInfo.headerStyle == 0) titleStyles[0] else titleStyles[1]
                    val itemTitleStyle = ItemSettingAppWidget(1, titleStyle, titleStyleSummary)
                    itemTitleStyle.clickCallback = { xPos: Int ->
                        val checkedStyle = if (themeInfo.headerStyle == 0) 0 else 1

                        AlertDialog.Builder(context)
                                .setTitle(titleStyle)
                                .setSingleChoiceItems(titleStyles, checkedStyle) { dialog, which ->
                                    themeInfo.headerStyle = which
                                    itemTitleStyle.summary = titleStyles[which]
                                    updateWidgetTheme(themeInfo)
                                    // Unlike the preset dialog, this passes true, so changing the
                                    // header style also marks the theme as custom.
                                    applySelection(itemAdapterSettings, xPos, true)
                                    dialog.dismiss()
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                    }
                    items.add(itemTitleStyle)

                    val colorHeader = resources.getString(R.string.color)
                    items.add(ItemSettingAppWidget(0, colorHeader))

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.headerTextColor, resources.getString(R.string.title_font)) { xPos: Int, v: Int ->
                        themeInfo.headerTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.headerIconColor, resources.getString(R.string.header_icon)) { xPos: Int, v: Int ->
                        themeInfo.headerIconColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.dayOfWeekWeekdayTextColor, resources.getString(R.string.week_weekday)) { xPos: Int, v: Int ->
                        themeInfo.dayOfWeekWeekdayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.dayOfWeekSaturdayTextColor, resources.getString(R.string.week_saturday)) { xPos: Int, v: Int ->
                        themeInfo.dayOfWeekSaturdayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.dayOfWeekSundayTextColor, resources.getString(R.string.week_sunday)) { xPos: Int, v: Int ->
                        themeInfo.dayOfWeekSundayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.weekdayTextColor, resources.getString(R.string.day_weekday)) { xPos: Int, v: Int ->
                        themeInfo.weekdayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.saturdayTextColor, resources.getString(R.string.day_saturday)) { xPos: Int, v: Int ->
                        themeInfo.saturdayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.sundayTextColor, resources.getString(R.string.day_sunday_and_holiday)) { xPos: Int, v: Int ->
                        themeInfo.sundayTextColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })

                    items.add(
                            ItemSettingAppWidget.createColorItem(context, themeInfo.eventCountAndLunarDateColor, resources.getString(R.string.lunar_date_and_items_count_font)) { xPos: Int, v: Int ->
                                themeInfo.eventCountAndLunarDateColor = v

                                applySelection(itemAdapterSettings, xPos, true)
                            }
                    )

                    items.add(ItemSettingAppWidget.createColorItem(context, themeInfo.bottomButtonColor, resources.getString(R.string.bottom_button)) { xPos: Int, v: Int ->
                        themeInfo.bottomButtonColor = v

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    items.add(ItemSettingAppWidget.createNumberItem(context, themeInfo.textAndIconOpacity, "%", resources.getString(R.string.opacity), 0, 100, 1) { xPos: Int, value: Int ->
                        themeInfo.textAndIconOpacity = value

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    // Starts the size section. Both size rows run from 50 to 200 percent in steps
                    // of 5.
                    val size = resources.getString(R.string.size)
                    items.add(ItemSettingAppWidget(0, size))

                    items.add(ItemSettingAppWidget.createNumberItem(context, themeInfo.menuTextSize, "%", resources.getString(R.string.fontSizeOfMenus), 50, 200, 5) { xPos: Int, value: Int ->
                        themeInfo.menuTextSize = value

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                    items.add(ItemSettingAppWidget.createNumberItem(context, themeInfo.contentTextSize, "%", resources.getString(R.string.fontSizeOfItems), 50, 200, 5) { xPos: Int, value: Int ->
                        themeInfo.contentTextSize = value

                        applySelection(itemAdapterSettings, xPos, true)
                    })
                }
            }

            itemAdapterSettings.items = items

            binding.recyclerView.adapter = itemAdapterSettings
            // Every page reuses the same layout, so the nested list's own size is declared as
            // fixed.
            binding.recyclerView.setHasFixedSize(true)
        }

        // 更新独立区域项显示与隐藏
        private fun syncIndependentItem(items: ArrayList<ItemSettingAppWidget>, moreTransparentItem: ItemSettingAppWidget, itemAdapterSettings: ItemAdapter,
                insertIndex: Int) {
            // The contains checks make repeated calls harmless. A row that is already present is
            // not added twice, and a row that is already absent is not removed again.
            if (themeInfo.isIndependentArea && !items.contains(moreTransparentItem)) {
                items.add(insertIndex, moreTransparentItem)
                itemAdapterSettings.notifyItemInserted(insertIndex)
            } else if (!themeInfo.isIndependentArea && items.contains(moreTransparentItem)) {
                // The position is looked up rather than taking insertIndex, and the same value is
                // then used for both the removal and the notification.
                val index = items.indexOf(moreTransparentItem)
                items.removeAt(index)
                itemAdapterSettings.notifyItemRemoved(index)
            }
        }

        // 更新线条显示与隐藏
        private fun syncLineItem(items: ArrayList<ItemSettingAppWidget>, lineColorItem: ItemSettingAppWidget,
                itemAdapterSettings: ItemAdapter) {
            if (themeInfo.showLineBottomOfHeader && !items.contains(lineColorItem)) {
                // Index 2 sits directly below the checkbox, because the header row is at 0 and the
                // checkbox at 1.
                items.add(2, lineColorItem)
                itemAdapterSettings.notifyItemInserted(2)
            } else if (!themeInfo.showLineBottomOfHeader && items.contains(lineColorItem)) {
                // The removal is notified at the row's actual position so the nested adapter stays
                // in step with items.
                val index = items.indexOf(lineColorItem)
                items.removeAt(index)
                itemAdapterSettings.notifyItemRemoved(index)
            }
        }

        // 刷新小部件预览
        private fun refreshWidgetIfAdded() {
            // Only asks for a preview while the fragment is attached to its host, which skips
            // pages that are still bound after the fragment has left.
            if (fragment.isAdded) {
                fragment.refreshPreview(themeInfo, false)
            }
        }

        // 应用被选择的项
        private fun applySelection(itemAdapterSettings: ItemAdapter, position: Int, refreshItem: Boolean) {
            // The value rows and the header style dialog pass true. In that case the theme is set
            // to -1 before it is copied, so the pending copy is custom too. Page 0 then rebinds,
            // showing the custom summary and adding the custom entry to its dialog list.
            if (refreshItem) {
                // 更新预设项的显示内容
                themeInfo.theme = -1
                fragment.setPendingThemeInfo(themeInfo.copy())
                notifyItemChanged(0)
            }
            // Redraws only the edited row in the nested list. Inserts and removals are notified
            // separately by the sync helpers.
            itemAdapterSettings.refreshItem(position)

            // Runs last, so the preview sees every change made above.
            refreshWidgetIfAdded()
        }

        // 选择并关闭对话框
        private fun selectAndDismiss(itemAdapterSettings: ItemAdapter, position: Int, dialog: DialogInterface) {
            // Passes false so a preset picked in the dialog is not turned back into custom, which
            // leaves page 0 without a rebind.
            applySelection(itemAdapterSettings, position, false)

            dialog.dismiss()
        }
    }

    /**
     * This sends the theme through fragment.setThemeInfo, which is a separate path from the copy
     * handed to setPendingThemeInfo in applySelection.
     */
    private fun updateWidgetTheme(theme: ScheduleMonthlyTheme) {
        // Called only from the preset dialog and the header style dialog. The other edits reach
        // the fragment only through setPendingThemeInfo and refreshPreview.
        fragment.setThemeInfo(theme)
    }
}
