/*
 * Keeps its own copy of the permission rows and binds each row to an inflated
 * PermissionItemBinding. setItems swaps that copy and triggers a full rebind. onBindViewHolder
 * then fills the icon, title and summary by position.
 */
package recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PermissionItemBinding
import model.PermissionItem

/**
 * Lists the permissions the first-launch screen asks for, one PermissionItemBinding row each.
 */
class PermissionAdapter : RecyclerView.Adapter<PermissionAdapter.ViewHolder>() {
    /**
     * Only setItems fills this list, so if a caller later changes the list it passed in, the rows
     * shown stay the same.
     */
    private val items = ArrayList<PermissionItem>()

    class ViewHolder(val binding: PermissionItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the whole list and redraws it.
     */
    fun setItems(newItems: List<PermissionItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(PermissionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.imageView.setImageResource(item.iconResId)
        holder.binding.textViewTitle.text = item.title
        holder.binding.textViewSummary.text = item.summary
    }

    override fun getItemCount(): Int = items.size
}
