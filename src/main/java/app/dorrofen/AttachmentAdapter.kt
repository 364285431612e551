/*
 * Shows attachment entries in a RecyclerView list, one row per AttachFileInfo, each with its title
 * and an icon. One AttachmentManager handles icon loading and taps for every row. It is built from
 * the adapter's Context the first time a row is bound. The list diff treats two entries as the
 * same item only when they are equal, and it redraws a row when the id, type or title differs.
 */
package app.dorrofen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemAttachmentsBinding
import app.drive.upload.AttachmentManager
import my.frank.schedule.edit.model.AttachFileInfo

class AttachmentAdapter (
    private val context: Context
) : ListAdapter<AttachFileInfo, AttachmentAdapter.AttachmentViewHolder>(AttachFileInfoDiffCallback) {

    /**
     * Created on first access, so no AttachmentManager exists until the first row is bound. It
     * uses the adapter's Context rather than a view's.
     */
    val presenter: AttachmentManager by lazy {
        AttachmentManager(context)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        bindItem(holder, position)
    }

    inner class AttachmentViewHolder(
        private val binding: ListItemAttachmentsBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: AttachFileInfo) {
            binding.titleText.text = item.title

            with(presenter) {
                loadIcon(context, item, binding.iconImage)
            }

            // Set again on every bind, so a recycled holder opens the entry it now shows rather
            // than an earlier one.
            binding.root.setOnClickListener { view -> onItemClick(item, view) }
        }

        private fun onItemClick(item: AttachFileInfo, view: View) {
            presenter.openAttachment(context, item)
        }
    }

    private fun bindItem(holder: AttachmentViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AttachmentViewHolder {
        val binding = ListItemAttachmentsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return AttachmentViewHolder(binding)
    }

    companion object {
        private val AttachFileInfoDiffCallback = object : DiffUtil.ItemCallback<AttachFileInfo>() {
            override fun areItemsTheSame(oldItem: AttachFileInfo, newItem: AttachFileInfo): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: AttachFileInfo, newItem: AttachFileInfo): Boolean {
                return oldItem.id == newItem.id && oldItem.type == newItem.type && oldItem.title == newItem.title
            }
        }
    }
}
