/*
 * Supplies spinner rows from a fixed list of labels, with item ids equal to positions. The closed
 * spinner shows a constant history title above the selected label. The open list shows only each
 * label, in the platform's dropdown row.
 */
package app.itemlist2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.binding.SpinnerItemBinding
import my.Frank.R

class HistoryListAdapter(
    private val context: Context,
    private val items: List<String>
) : BaseAdapter() {

    private val resources = context.resources
    override fun getCount() = items.size
    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is bound in place instead of being inflated again.
        val binding = if (convertView == null) {
            SpinnerItemBinding.inflate(LayoutInflater.from(context), parent, false)
        } else {
            SpinnerItemBinding.bind(convertView)
        }
        val item = items[position]

        binding.apply {
            textViewTitle.text = resources.getString(R.string.history)
            textViewSummary.text = item
        }
        return binding.root
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A given convertView is reused, so it must come from the same platform layout, because
        // text1 is looked up in it.
        val view = convertView
            ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = items[position]
        return view
    }
}
