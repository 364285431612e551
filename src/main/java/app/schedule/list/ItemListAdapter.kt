/*
 * Lists OverflowMenuItem rows, each a title plus a radio button that is shown only for items with
 * a radioGroup. ListAdapter diffs each submitted list with the callback below, matching rows by
 * title and treating equal items as unchanged. A row click updates isSelected on the items in
 * currentList, then passes the row's position to itemClickCallback.
 */
package app.schedule.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.OverflowMenuTextViewBinding
import app.overflow.OverflowMenuItem

//項目リストのアダプター
class ItemListAdapter(
    private val itemClickCallback: (Int) -> Unit
): ListAdapter<OverflowMenuItem,ItemListAdapter.ViewHolder>(
    object: DiffUtil.ItemCallback<OverflowMenuItem>(){
        override fun areContentsTheSame(oldItem: OverflowMenuItem, newItem: OverflowMenuItem): Boolean {
            return oldItem == newItem
        }
        override fun areItemsTheSame(oldItem: OverflowMenuItem, newItem: OverflowMenuItem): Boolean {
            // Titles serve as identity, so two items with the same title count as one row when
            // lists are diffed.
            return oldItem.title == newItem.title
        }
    }
) {
    //位置から項目を取得
    fun getItemAt(position: Int): OverflowMenuItem {
        return super.getItem(position)
    }

    //レイアウトに要素をバインド
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)

    //レイアウトに要素をバインド
    fun bindItem(holder: ViewHolder, position: Int) {
        holder.bind(getItemAt(position))
    }

    //新しい行を作成
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = OverflowMenuTextViewBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(binding)
    }

    //レイアウトまたはビュー
    inner class ViewHolder(
        private val binding: OverflowMenuTextViewBinding
    ): RecyclerView.ViewHolder(binding.root) {
        //項目からバインド
        fun bind(item: OverflowMenuItem) {
            binding.run {
                textView1.text = item.title
                radioButton.run {
                    visibility = if (item.radioGroup == null) { View.GONE } else { View.VISIBLE }
                    isChecked = item.isSelected
                }
            }
            //クリック
            binding.root.setOnClickListener {
                //ラジオグループが存在しているなら
                if (item.radioGroup != null) {
                    // Only the clicked row's button changes on screen here; the other items in its
                    // group are cleared in the data alone and show it when their rows are next
                    // bound.
                    binding.radioButton.isChecked = true
                    item.isSelected = true
                    val list = currentList
                    //同じラジオグループの他の項目の選択を解除
                    for ((index, listItem) in list.withIndex()) {
                        // The items are changed in place; the clicked position is skipped.
                        if ((index != bindingAdapterPosition) && (listItem.radioGroup == item.radioGroup)) { listItem.isSelected = false }
                    }
                }
                // Runs for every click, with or without a group; bindingAdapterPosition is
                // RecyclerView.NO_POSITION (-1) if the row has already left the adapter.
                itemClickCallback(bindingAdapterPosition)
            }
        }
    }
}
