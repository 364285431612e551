/*
 * Lists local folders and files in a RecyclerView for FileExplorerForLocal, themed from a stored
 * preference read once when the adapter is built. setItems copies a new list into the adapter's
 * own list, diffs it against the old one and records which row is checked. Rows with isFavorite
 * set are drawn as folders with a count, and other rows are drawn as files that can be checked.
 * Tapping a row that has a link opens that directory in the explorer. Tapping any other row checks
 * it, unchecks the row checked before, and writes the chosen path and button state into the
 * explorer.
 */
package adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.FileAndFolderItemBinding
import app.drive2.DriveListItem
import my.Frank.R
import my.fileExplorer.FileExplorerForLocal

class LocalFileAdapter(private val context: Context) :
    RecyclerView.Adapter<LocalFileAdapter.LocalFileViewHolder>() {
    /**
     * Theme colours are set once from init; changing the preference afterwards does not affect an
     * existing adapter.
     */
    private var titleColor = 0
    private var subtitleColor = 0
    private var backgroundColor = 0
    private var selectedBackgroundColor = 0
    private var accentColor = 0
    private val resources by lazy { context.resources }
    /**
     * The adapter owns this list and replaces its contents only through setItems; the click
     * handler also changes entries in place.
     */
    private val items: MutableList<DriveListItem> = ArrayList()
    /**
     * Index of the checked file row, or -1 when none; it lets a new selection uncheck the previous
     * one.
     */
    private var selectedPosition = -1

    init {
        loadThemeColors()
    }

    private fun loadThemeColors() {
        val preferences: SharedPreferences =
            context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        // A missing preference gives theme 1, the light palette, which theme 2 shares. Any other
        // value leaves every colour at 0.
        when (preferences.getInt("widgetTheme", 1)) {
            0 -> {
                titleColor = Color.parseColor("#dddddd")
                subtitleColor = Color.parseColor("#8e8e8e")
                backgroundColor = Color.parseColor("#303030")
                selectedBackgroundColor = Color.parseColor("#535353")
                accentColor = Color.parseColor("#ffffff")
            }

            1, 2 -> {
                titleColor = Color.parseColor("#343434")
                subtitleColor = Color.parseColor("#6c6c6c")
                backgroundColor = Color.parseColor("#ffffff")
                selectedBackgroundColor = Color.parseColor("#d0d0d0")
                accentColor = Color.parseColor("#000000")
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LocalFileViewHolder, position: Int) {

        bindItem(holder, position)
    }

    /**
     * Rebinds the whole row, including calls that come from notifyItemChanged(selectedPosition) in
     * the click handler.
     */
    fun bindItem(holder: LocalFileViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalFileViewHolder {
        val binding = FileAndFolderItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LocalFileViewHolder(binding)
    }


    inner class LocalFileViewHolder(private val binding: FileAndFolderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindItem(position: Int) {
            val item = items[position]
            // Theme colours are applied on every bind because holders are recycled between rows.
            binding.root.setBackgroundColor(backgroundColor)
            binding.textViewTitle.setTextColor(titleColor)
            binding.textViewDate.setTextColor(subtitleColor)
            if (item.title.isNullOrEmpty()) {
                // The placeholder is written into the item itself, so the click handler and the
                // next diff see it as the title.
                item.title = resources.getString(R.string.no_title_with_parentheses)
            }
            binding.textViewTitle.text = item.title
            binding.textViewDate.text = item.date
            // Favourite rows are drawn as folders; link holds the count text, and exactly "0"
            // picks the empty-folder icon, while "3" gives folder2.
            if (item.isFavorite) {
                binding.radioButton.visibility = View.GONE
                binding.textViewFileCount.visibility = View.VISIBLE
                if (item.link != null) {
                    binding.textViewFileCount.text = item.link
                    if (item.link != "0") {
                        binding.imageViewFileOrFolder.setImageResource(R.drawable.folder2)
                    } else {
                        binding.imageViewFileOrFolder.setImageResource(R.drawable.folder_empty_colored)
                    }
                } else binding.imageViewFileOrFolder.setImageResource(R.drawable.folder2)

                binding.imageViewFileOrFolder.setColorFilter(Color.parseColor("#606060"))
                binding.imageViewCheck.visibility = View.GONE


            } else {
                binding.radioButton.visibility = View.VISIBLE
                binding.textViewFileCount.visibility = View.GONE
                binding.imageViewFileOrFolder.setImageResource(R.drawable.file_colored)
                binding.radioButton.isChecked = item.isChecked
                // The filter is cleared because a recycled holder may have drawn a favourite row
                // with the grey filter.
                binding.imageViewFileOrFolder.clearColorFilter()
                // Checked file rows get the selected background and a visible check; otherwise
                // INVISIBLE keeps the check's space.
                if (item.isChecked) {
                    binding.root.setBackgroundColor(selectedBackgroundColor)
                    binding.imageViewCheck.visibility = View.VISIBLE
                } else {
                    binding.root.setBackgroundColor(backgroundColor)
                    binding.imageViewCheck.visibility = View.INVISIBLE
                }
            }
            // Whichever branch ran, the radio button ends up hidden, so selection shows through
            // the background and the check image.
            binding.radioButton.visibility = View.GONE
            binding.root.setOnClickListener { v: View? ->
                if (context is FileExplorerForLocal) {
                    if (item.link != null) {
                        // A row with a link opens as a directory by its title, and the selection
                        // does not change.
                        context.showDirectory(item.title, null)
                    } else {
                        item.isChecked = true
                        binding.root.setBackgroundColor(selectedBackgroundColor)
                        binding.imageViewCheck.visibility = View.VISIBLE
                        // Example: currentPath "/storage/docs" and title "a.txt" give selectedPath
                        // "/storage/docs/a.txt".
                        context.selectedPath =
                            context.currentPath + "/" + item.title
                        binding.radioButton.isChecked = true
                        context.binding.okButton.isEnabled = true
                        context.updateButtonAlpha(true)
                        // Only one file can be selected: uncheck the previous one
                        if (selectedPosition != position && selectedPosition != -1) {
                            items[selectedPosition].isChecked = false
                            notifyItemChanged(selectedPosition)
                        }
                        // Example: with row 2 checked, tapping row 5 unchecks item 2, rebinds row
                        // 2 and sets selectedPosition to 5; tapping row 5 again leaves the
                        // selection as it is.
                        selectedPosition = position
                    }
                }
            }
        }
    }

    fun setItems(newItems: List<DriveListItem>) {
        // The diff must be computed before items is cleared, because the callback holds this same
        // list object as its old list.
        val diffResult = DiffUtil.calculateDiff(LocalFileDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        // indexOfFirst gives -1 when no item is checked, the same value the click handler treats
        // as no selection.
        selectedPosition = items.indexOfFirst { it.isChecked }
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Row identity is title plus name; content also compares checked state, date and favourite
     * flag, so a change in link alone does not rebind the row.
     */
    private class LocalFileDiffCallback(
        private val oldItems: List<DriveListItem>,
        private val newItems: List<DriveListItem>
    ) :
        DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return (oldItem.title == newItem.title) && (oldItem.name == newItem.name)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem.isChecked == newItem.isChecked && (oldItem.title == newItem.title) && (oldItem.name == newItem.name) && (oldItem.date == newItem.date) && (oldItem.isFavorite == newItem.isFavorite)
        }
    }
}
