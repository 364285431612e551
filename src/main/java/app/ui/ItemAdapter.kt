/*
 * Shows a list of widget-setting items as RecyclerView rows. getItemViewType passes each item's
 * viewType to onCreateViewHolder, which picks a subtitle, color, checkbox or header holder.
 * onBindViewHolder hands off to that holder's bind, which reads items[position] from the adapter's
 * shared, replaceable list. Click callbacks get the position that was bound. The theme value is
 * read from prefs once, and when it is 0 every holder recolors its text.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.AppWidgetSettingItemBinding
import app.binding.ListItemColorPickerItemBinding
import app.binding.SettingGeneralItemBinding
import app.binding.SettingHeaderBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.widget.CalendarColorPalette
import app.widget2.ItemSettingAppWidget

class ItemAdapter(
    private val context: Context,
    var items: MutableList<ItemSettingAppWidget>,
) : RecyclerView.Adapter<ItemAdapter.BaseViewHolder>() {
    /**
     * Built on first use by a color row, then reused to make each swatch drawable.
     */
    private val renderer by lazy { CalendarColorPalette() }
    /**
     * Read once when the adapter is built, so a later pref change only shows up in a new adapter.
     */
    private val spacing = getWidgetThemeFromPrefs(context)
    /**
     * White title and grey summary colors, applied only when spacing is 0.
     */
    private val lightColor = Color.parseColor("#ffffff")
    private val greyColor = Color.parseColor("#c1c1c1")

    override fun getItemCount(): Int = items.size


    /**
     * Each item picks its own row kind; for example, viewType 3 gives a checkbox row, and 0 or any
     * unlisted value gives a header.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }




    // generate custom viewholder call
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder {
        // Values other than 1, 2 and 3 fall through to the header layout.
        return when (viewType) {
            1 -> SubtitleViewHolder(
                SettingGeneralItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

            2 -> IconViewHolder(
                ListItemColorPickerItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

            3 -> CheckboxViewHolder(
                AppWidgetSettingItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )


            else -> HeaderViewHolder(
                SettingHeaderBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }
    }



    /**
     * Each holder looks up items[position] itself, so the list must still hold that index when
     * binding runs.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * This method forces an item to update, doesn't matter if it's a header or not
     */


    fun refreshItem(position: Int) {
        // A non-null payload marks the change as partial. Since no payload-aware onBindViewHolder
        // is overridden, RecyclerView still calls the full bind, and the default animator can
        // reuse the same holder instead of cross-fading.
        notifyItemChanged(position, Any())
    }

    inner class HeaderViewHolder(private val binding: SettingHeaderBinding) :
        BaseViewHolder(binding) {
        override fun bind(position: Int) {
            val item = items[position]
            // Header rows show only the title and take no click.
            binding.textView.text = item.title
            // handle when dark theme enabled
            if (spacing == 0) {
                binding.textView.setTextColor(Color.parseColor("#8b9dc3"))
            }

        }
    }

    inner class IconViewHolder(private val binding: ListItemColorPickerItemBinding) :
        BaseViewHolder(binding) {



        override fun bind(position: Int) {
            val item = items[position]
            binding.textViewTitle.text = item.title
            binding.textViewSummary.text =  item.summary
            // Holders are recycled, so the old swatch and listener are cleared before this item's
            // state is applied.
            binding.imageViewColor.background = null
            binding.root.setOnClickListener(null)
            // Only an Int value gets a swatch and a click; for example, a null value leaves just
            // the title and summary.
            if (item.value is Int) {
                val color = item.value as Int
                binding.imageViewColor.background =
                    renderer.createDrawable(context, color)
                item.clickCallback?.let { callback ->
                    binding.root.setOnClickListener {
                        // The callback gets the position captured at bind time.
                        callback(position)

                    }
                }
            }
            // handle when dark theme enabled
            if (spacing == 0) {
                binding.textViewTitle.setTextColor(lightColor)
                binding.textViewSummary.setTextColor(greyColor)
            }
        }
    }

    inner class CheckboxViewHolder(private val binding: AppWidgetSettingItemBinding) : BaseViewHolder(binding) {

        override fun bind(position: Int) {
            val item = items[position]
            binding.textViewTitle.setText( item.title)
            binding.textViewSummary.setText(item.summary)
            // A non-Boolean value leaves the checkbox and listener as they were.
            if (item.value is Boolean) {
                val checked = item.value as Boolean
                binding.checkBox.isChecked = checked
                item.clickCallback?.let { callback ->
                    binding.root.setOnClickListener {
                        // Flips the stored value from its bound state, so true becomes false, then
                        // calls the callback. The checkbox itself only shows the new state after a
                        // rebind, for example through refreshItem.
                        item.value = !checked
                        callback(position)

                    }
                }
            }

            // handle when dark theme enabled
            if (spacing == 0) {
                binding.textViewTitle.setTextColor(lightColor)
                binding.textViewSummary.setTextColor(greyColor)
            }
        }
    }

    inner class SubtitleViewHolder(private val binding: SettingGeneralItemBinding) : BaseViewHolder(binding) {

        override fun bind(position: Int) {
            val item = items[position]
            binding.textViewTitle.setText( item.title)

            // A non-null summary is shown; null sets it to GONE so the row collapses to the title.
            item.summary?.let { binding.textViewSummary.setText(it); binding.textViewSummary.visibility = View.VISIBLE } ?:
                run {
                    binding.textViewSummary.visibility = View.GONE

                }

            // Cleared first so a recycled row without a callback doesn't keep the previous item's
            // click.
            binding.root.setOnClickListener(null)
            item.clickCallback?.let { callback ->
                binding.root.setOnClickListener {
                    callback(position)

                }
            }

            // handle when dark theme enabled
            if (spacing == 0) {
                binding.textViewTitle.setTextColor(lightColor)
                binding.textViewSummary.setTextColor(greyColor)
            }
        }
    }




    /**
     * Each subclass fills its own binding by reading the outer adapter's items at the given
     * position.
     */
    abstract class BaseViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        abstract fun bind(position: Int)
    }

}
