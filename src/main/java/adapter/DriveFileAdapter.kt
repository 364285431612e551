/*
 * Shows Drive files and folders in a RecyclerView list and tracks which files the user has
 * selected. ListAdapter diffs each submitted DriveFileInfo list, using equality for item identity
 * and the file and summary for content. The selection flag lives on each DriveFileInfo and reaches
 * rows through an "itemSelect" payload, so a tap redraws only the checkmark and does not reload
 * the image. A tap on a folder goes to folderClickCallback. A tap on a file toggles it, clears the
 * others when multiSelect is false, then passes the whole selection to itemsSelectedCallback.
 */
package adapter

import android.content.ClipDescription
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.DriveFileItemBinding
import app.drive2.DriveFileInfo
import app.log.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.api.services.drive.model.File
import mime.MimeIcons

/**
 * multiSelect decides whether a file tap clears other selections; both callbacks are invoked from
 * row click listeners.
 */
class DriveFileAdapter(
    private val multiSelect: Boolean,
    private val folderClickCallback: (File) -> Unit,
    private val itemsSelectedCallback: (List<File>) -> Unit
) : ListAdapter<DriveFileInfo, DriveFileAdapter.DriveFileViewHolder>(object : DiffUtil.ItemCallback<DriveFileInfo>() {
    override fun areItemsTheSame(
        oldItem: DriveFileInfo,
        newItem: DriveFileInfo
    ): Boolean {
        return isSameItem(oldItem, newItem)
    }

    override fun areContentsTheSame(
        oldItem: DriveFileInfo,
        newItem: DriveFileInfo
    ): Boolean {
        return isSameContent(oldItem, newItem)
    }

    /**
     * Item identity is DriveFileInfo equality, so what counts as the same row rests on that
     * class's equals.
     */
    fun isSameItem(oldItem: DriveFileInfo, newItem: DriveFileInfo): Boolean {
        return oldItem == newItem
    }

    /**
     * isSelected is not compared, so a change in selection alone never makes the diff rebind a
     * row; the click handler notifies with a payload instead.
     */
    fun isSameContent(oldItem: DriveFileInfo, newItem: DriveFileInfo): Boolean {
        return oldItem.file == newItem.file && oldItem.summary == newItem.summary
    }
}) {
    // RecyclerView calls the payload overload below; this one is reached through that overload's
    // super call and forwards to bindItem.
    override fun onBindViewHolder(holder: DriveFileViewHolder, position: Int) {
        bindItem(holder, position)
    }

    // Built fresh on each read from currentList, in list order; empty when nothing is selected.
    val selectedItems: List<File>
        get() {
            val list: MutableList<File> = ArrayList()
            for (item in currentList) {
                if (item.isSelected) {
                    list.add(item.file)
                }
            }
            return list
        }

    inner class DriveFileViewHolder(val binding: DriveFileItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindFile(item: DriveFileInfo) {
            val context = binding.root.context
            val file = item.file
            val mimeType = file.mimeType
            // Every view property is set on each bind because holders are recycled between rows.
            binding.root.isSelected = item.isSelected
            binding.textViewTitle.setText(file.name)
            binding.textViewSummary.setText(item.summary)
            var thumbnailLink = file.thumbnailLink
            // No thumbnail is loaded for these types; the type icon is shown instead
            if (mimeType.contains(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                mimeType.contains("x-font-ttf") ||
                mimeType.contains("presentation")
            ) {
                thumbnailLink = null
            }
            val isFolder = mimeType.contains("application/vnd.google-apps.folder")
            // The colour string goes to Color.parseColor, which throws IllegalArgumentException
            // for strings it does not recognise.
            if (file.getFolderColorRgb() != null) {
                binding.imageViewIcon.imageTintList = ColorStateList.valueOf(
                    Color.parseColor(
                        file.getFolderColorRgb()
                    )
                )
            } else {
                // Clearing the tint keeps a recycled holder from showing the previous folder's
                // colour.
                binding.imageViewIcon.imageTintList = null
            }
            val iconRes: Int = MimeIcons.iconFor(isFolder, mimeType)
            // Folders never load a thumbnail; files show the type icon as a placeholder until the
            // thumbnail arrives, and Glide keeps that placeholder if the load fails.
            if (thumbnailLink != null && !isFolder) {
                Glide.with(context).load(thumbnailLink).placeholder(iconRes).listener(
                    ThumbnailLoadListener(file)
                ).into(binding.imageViewIcon)
            } else {
                // Loading the icon through Glide rather than setting it directly also replaces any
                // thumbnail request still pending for this recycled view.
                Glide.with(context).load(iconRes).into(binding.imageViewIcon)
            }
            // Folders have no checkmark; unselected files use INVISIBLE so the checkmark's space
            // stays and rows line up.
            binding.imageViewSelected.visibility = if (isFolder) View.GONE else if (item.isSelected) View.VISIBLE else View.INVISIBLE
            binding.root.setOnClickListener { view ->
                if (isFolder) {
                    folderClickCallback(item.file)
                } else {
                    // The flag is flipped on the shared DriveFileInfo, so currentList,
                    // selectedItems and later rebinds all see it.
                    item.isSelected = !item.isSelected
                    // The itemSelect payload makes bindItemWithPayloads update only the checkmark
                    // and selected state.
                    this@DriveFileAdapter
                        .notifyItemChanged(bindingAdapterPosition, "itemSelect")
                    if (!multiSelect) {
                        // Single selection: clear every other selected item
                        currentList.forEachIndexed { index, other ->
                            if (index != bindingAdapterPosition && other.isSelected) {
                                other.isSelected = false
                                notifyItemChanged(index, "itemSelect")
                            }
                        }
                    }
                    // Example: with B selected and multiSelect off, tapping C selects C, clears B
                    // and notifies its row, and the callback receives [C]; tapping C again
                    // deselects it and the callback gets an empty list.
                    itemsSelectedCallback(this@DriveFileAdapter.selectedItems)
                }
            }
        }

        /**
         * Logs failed thumbnail loads with the file name; both methods return false, so Glide
         * carries on with its own handling and shows the placeholder or the loaded image.
         */
        private inner class ThumbnailLoadListener(private val file: File) : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                Logger.logger.tag("dghwoiethoewt").log(file.name + ", " + e)
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }
    }

    fun bindItem(holder: DriveFileViewHolder, position: Int) {}
    fun bindItemWithPayloads(
        holder: DriveFileViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The super call ends in the two-argument onBindViewHolder; the binding itself is done
        // below from the item at this position.
        super.onBindViewHolder(holder, position, payloads)
        val item = getItem(position)
        // An empty payload list means a full bind; otherwise only the itemSelect payload is
        // applied and any other payload is ignored.
        if (payloads.isEmpty()) {
            holder.bindFile(item)
        } else {
            for (payload in payloads) {
                if (payload == "itemSelect") {
                    holder.binding.imageViewSelected.visibility =
                        if (item.isSelected) View.VISIBLE else View.INVISIBLE
                    holder.binding.root.isSelected = item.isSelected
                }
            }
        }
    }

    // attachToRoot is false because RecyclerView adds the row view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveFileViewHolder {
        val binding = DriveFileItemBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return DriveFileViewHolder(binding)
    }

    // RecyclerView calls this overload for every bind, with or without payloads.
    override fun onBindViewHolder(
        holder: DriveFileViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindItemWithPayloads(holder, position, payloads)
    }

    companion object
}
