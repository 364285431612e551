package app.widget2

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.widget.NumberPicker
import my.Frank.R

/**
 * One row of a widget settings list, shown by app.ui.ItemAdapter. viewType picks the row layout:
 * 1 title and summary, 2 colour swatch, 3 check box, any other value a header. value holds the
 * row's setting (an Int colour for type 2, a Boolean for type 3), and clickCallback gets the row's
 * position when the row is tapped.
 */
class ItemSettingAppWidget(
    val viewType: Int,
    val title: String,
    var summary: String? = null,
) {
    var value: Any? = null

    var clickCallback: ((Int) -> Unit)? = null

    /**
     * Rows of the widget settings pages. A tap opens a dialog for the row's value; the row keeps
     * the chosen value (and its summary) before onSelected gets the row's position and the value.
     */
    companion object FACTORY {
        /** Colours offered besides the row's current one, which stands first. */
        private val PALETTE = intArrayOf(
            Color.WHITE, Color.BLACK, Color.parseColor("#9E9E9E"), Color.parseColor("#F44336"),
            Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"), Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"), Color.parseColor("#009688"), Color.parseColor("#4CAF50"),
            Color.parseColor("#FFEB3B"), Color.parseColor("#FF9800"), Color.parseColor("#795548")
        )

        private fun colorLabel(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

        /** A colour row (viewType 2): the swatch of color; a tap offers the palette. */
        fun createColorItem(context: Context, color: Int, title: String, onSelected: (Int, Int) -> Unit): ItemSettingAppWidget {
            val item = ItemSettingAppWidget(2, title, colorLabel(color))
            item.value = color
            item.clickCallback = { position ->
                val colors = intArrayOf(item.value as Int) + PALETTE.filter { it != item.value }
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(colors.map { colorLabel(it) }.toTypedArray()) { _, which ->
                        item.value = colors[which]
                        item.summary = colorLabel(colors[which])
                        onSelected(position, colors[which])
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            return item
        }

        /**
         * A number row (viewType 1) whose summary is the value and unit; a tap offers min..max in
         * steps of step.
         */
        fun createNumberItem(context: Context, value: Int, unit: String?, title: String, min: Int, max: Int, step: Int,
                             onSelected: (Int, Int) -> Unit): ItemSettingAppWidget {
            val item = ItemSettingAppWidget(1, title, value.toString() + (unit ?: ""))
            item.value = value
            item.clickCallback = { position ->
                val values = (min..max step step).toList()
                val picker = NumberPicker(context).apply {
                    minValue = 0
                    maxValue = values.size - 1
                    displayedValues = values.map { it.toString() + (unit ?: "") }.toTypedArray()
                    this.value = values.indexOf(item.value as Int).coerceAtLeast(0)
                }
                AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(picker)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        val selected = values[picker.value]
                        item.value = selected
                        item.summary = selected.toString() + (unit ?: "")
                        onSelected(position, selected)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            return item
        }

        /** A check box row (viewType 3); ItemAdapter flips the value before the tap reaches onChanged. */
        fun createCheckboxItem(resources: Resources, checked: Boolean, title: String, summary: String? = null,
                               onChanged: (Int, Boolean) -> Unit): ItemSettingAppWidget {
            val item = ItemSettingAppWidget(3, title, summary)
            item.value = checked
            item.clickCallback = { position -> onChanged(position, item.value as Boolean) }
            return item
        }
    }
}
