/*
 * Supplies the two pages of the holiday dialog's pager. Each page is a list built by
 * SelectableItemAdapter from HolidayRepository data. Page 0 lists countries and page 1 lists
 * religious holidays, both passed through markSelectedHolidays before they are shown. Row taps go
 * straight to the callback the dialog passed in.
 */
package app.holiday.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.HolidayPagerItemBinding
import app.log.Logger
import holiday.HolidayRepository
import model.HolidayInfo

class TabPagerAdapter(private val context: Context, private val clickCallback: (HolidayInfo) -> Unit) :
    RecyclerView.Adapter<TabPagerAdapter.PageViewHolder>() {

    /**
     * Created on the first bind and then reused by both pages.
     */
    val helper by lazy { HolidayRepository(context) }

    inner class PageViewHolder(private val binding: HolidayPagerItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindPage(position: Int) {

            // Each bind makes a new list adapter, so a page's list is rebuilt whenever the page is
            // rebound. Positions other than 0 and 1 leave the list with no adapter.
            val adapter = when (position) {
                0 -> {
                    SelectableItemAdapter(context) { item ->
                        clickCallback(item)
                    }.apply {
                        // This pass only logs each name. The list that is submitted is computed
                        // again on the next line.
                        helper.markSelectedHolidays(context, helper.countries).toList().forEach {
                            Logger.tag("dghoweithewot").debug(it.name)
                        }
                        submitList(helper.markSelectedHolidays(context, helper.countries).toList())
                    }
                }

                1 -> {
                    SelectableItemAdapter(context) { item ->
                        clickCallback(item)
                    }.apply {
                        submitList(helper.markSelectedHolidays(context,  helper.getReligiousHolidays(context.resources)).toList())
                    }
                }

                else -> null
            }
            binding.recyclerView.adapter = adapter
        }
    }

    /**
     * Fixed at two, matching the two tabs the dialog labels.
     */
    override fun getItemCount(): Int {
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val binding = HolidayPagerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.bindPage(position)
    }
}
