/*
 * Shows previously entered attendees as rows in a RecyclerView, using a ListAdapter whose DiffUtil
 * callback treats two entries as the same item only when they are fully equal, and as unchanged
 * when email, name and photo URI match. Each row shows the name and email and loads the photo
 * through Glide. Tapping the row hands the entry to the constructor callback. Tapping the remove
 * icon deletes that entry from the Room database on a background coroutine.
 */
package attendee.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.data.AttendeeInputHistory
import app.binding.GuestItemForHistoryBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger
import my.Frank.R
import my.db.RoomDatabaseNonBackupData
import app.calendar3.dpToPxInt

class AttendeeHistoryAdapter(
    private val onItemClickCallback: (AttendeeInputHistory) -> Unit
) : ListAdapter<AttendeeInputHistory, AttendeeHistoryAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<AttendeeInputHistory>() {
        /**
         * Uses equals on the whole object, so any change to an entry makes DiffUtil see a removal
         * plus an insertion rather than an in-place change.
         */
        override fun areItemsTheSame(oldItem: AttendeeInputHistory, newItem: AttendeeInputHistory): Boolean {
            // Compare the entire object
            return oldItem == newItem
        }

        /**
         * DiffUtil asks this only for pairs that areItemsTheSame already matched.
         */
        override fun areContentsTheSame(oldItem: AttendeeInputHistory, newItem: AttendeeInputHistory): Boolean {
            return oldItem.email == newItem.email &&
                    oldItem.name == newItem.name &&
                    oldItem.photoUri == newItem.photoUri
        }
    }
) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list most recently given to submitList.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = GuestItemForHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    // Declared inner so bind can reach the adapter's onItemClickCallback.
    inner class ViewHolder(private val binding: GuestItemForHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(attendeeInputHistory: AttendeeInputHistory) {
            val context = binding.root.context
            binding.root.visibility = View.VISIBLE

            Logger.tag("dgfhoweithioewt")
                .d("attendeeInputHistory.name: ${attendeeInputHistory.name} attendeeInputHistory.email: ${attendeeInputHistory.email}")

            // Set data to views
            binding.textViewName.text = attendeeInputHistory.name
            binding.textViewEmail.text = attendeeInputHistory.email

            // Load the profile image using Glide
            Glide.with(context)
                .load(attendeeInputHistory.photoUri)
                .placeholder(R.drawable.user_colored)
                .apply(RequestOptions().transform(RoundedCorners(2.dpToPxInt())))
                .into(binding.imageViewProfile)


            // The listener captures the entry bound now, and each rebind replaces it, so a
            // recycled row deletes its current entry.
            binding.imageViewRemove.setOnClickListener {
                // A fresh IO-dispatcher scope keeps the database call off the main thread, and it
                // is not cancelled with the view.
                CoroutineScope(Dispatchers.IO).launch {
                    RoomDatabaseNonBackupData.getDatabase(context).getAttendeeInputHistoryDao().delete(attendeeInputHistory)
                }
            }

            // Handle item click
            binding.root.setOnClickListener {
                // The same bound entry is passed, not a position, so later list changes cannot
                // shift which item is reported.
                onItemClickCallback(attendeeInputHistory) // Pass the selected item
            }
        }
    }
}
