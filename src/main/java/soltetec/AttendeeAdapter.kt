/*
 * Shows an event's attendees in a RecyclerView as header rows and attendee rows, chosen by each
 * item's viewType. Submitted lists are diffed with the two callback methods in the companion. Each
 * attendee row compares its email with organizer and ownerAccount to choose its controls. The
 * organizer's row hides status. The owner's row gets accept and decline toggles, which write
 * status through the lazily built AttendeeContactHelper. Other rows get a read-only status icon.
 * Tapping a row opens the contact, going through a READ_CONTACTS request first when the host
 * activity is Frank.
 */
package soltetec

import android.Manifest
import android.app.Activity
import android.provider.CalendarContract.Attendees
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.AttendeeItemWeeklyTimetableBinding
import app.binding.ListItemAttendeeHeaderForWeeklyTimetableBinding
import app.calendar3.PermissionRequester
import util.dpToPxInt
import app.drive.upload.AttendeeContactHelper
import model.AttendeeInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.g0_2
import request.ImageRequestOptions
import my.Frank.R
import my.frank.main.view.Frank

/**
 * organizer and ownerAccount decide, by email equality, which controls each row shows. eventTitle
 * is only passed on to the send dialog; eventId names the event whose attendee status is set.
 */
class AttendeeAdapter(
    private val activity: Activity,
    private val fragmentManager: FragmentManager,
    private val organizer: String?,
    private val ownerAccount: String?,
    private val eventTitle: String,
    private val eventId: Int
) : ListAdapter<AttendeeInfo, RecyclerView.ViewHolder>(diffCallback) {

    /**
     * The diff callback lives in the companion so it already exists when the ListAdapter
     * constructor receives it, and every adapter instance shares it.
     */
    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<AttendeeInfo>() {
            // a compares whole items with equals, so a change in any field that equals checks
            // counts as a content change.
            override fun a(oldItem: AttendeeInfo, newItem: AttendeeInfo): Boolean {
                return oldItem == newItem
            }

            // b matches on email, name and viewType together. Header items all carry an empty
            // email, so two headers match only when their titles are also equal.
            override fun b(oldItem: AttendeeInfo, newItem: AttendeeInfo): Boolean {
                return oldItem.email == newItem.email && oldItem.name == newItem.name && oldItem.viewType == newItem.viewType
            }
        }

        /**
         * Only viewType 0 gets a header row; every other value falls to the attendee row in
         * onCreateViewHolder.
         */
        const val VIEW_TYPE_HEADER = 0
    }

    /**
     * The item's own viewType is returned unchanged, and onCreateViewHolder splits on it.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return item.viewType
    }

    /**
     * Each holder class binds the item at its position; a holder of any other type is left
     * unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(getItem(position))
            is AttendeeViewHolder -> holder.bind(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val binding = ListItemAttendeeHeaderForWeeklyTimetableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HeaderViewHolder(binding)
        } else {
            val binding = AttendeeItemWeeklyTimetableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AttendeeViewHolder(binding)
        }
    }

    inner class HeaderViewHolder(
        private val binding: ListItemAttendeeHeaderForWeeklyTimetableBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(attendeeInfo: AttendeeInfo) {
            // Visibility is set in both branches because holders are recycled, and a reused row
            // could otherwise keep an earlier icon on screen.
            if (attendeeInfo.profileImageUri != null) {
                binding.icon.visibility = View.VISIBLE
                (Glide.with(binding.root.context).load(attendeeInfo.profileImageUri)).into(binding.icon)
            } else {
                binding.icon.visibility = View.GONE
            }
            binding.text.text = attendeeInfo.name

            // -1 leaves the root's padding alone. Any other value replaces all four paddings, with
            // only the top non-zero; the guests header passes DEFAULT_SPACING converted to pixels.
            if (attendeeInfo.topPadding != -1) binding.root.setPadding(0, attendeeInfo.topPadding, 0, 0)
        }
    }

    inner class AttendeeViewHolder(
        private val binding: AttendeeItemWeeklyTimetableBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(attendeeInfo: AttendeeInfo) {
            val context = binding.root.context
            val resources = context.resources

            Glide.with(context)
                .load(attendeeInfo.profileImageUri)
                .k(R.drawable.user_colored)
                .b(ImageRequestOptions().transform(g0_2((2).dpToPxInt())))
                .into(binding.imageViewProfile)

            binding.textViewName.text = attendeeInfo.name

            binding.textViewEmail.text = attendeeInfo.email

            // Emails are compared by plain equality, so a null organizer matches only a null
            // email.
            if (attendeeInfo.email == organizer) { // Organizer
                binding.layoutStatus.visibility = View.GONE
            } else {
                binding.layoutStatus.visibility = View.VISIBLE
                if (attendeeInfo.email == ownerAccount) { // Self
                    binding.materialButtonToggleGroupStatus.visibility = View.VISIBLE
                    binding.imageViewStatus.visibility = View.GONE

                    // Only accepted and declined check a button; any other status changes no
                    // button state here.
                    when (attendeeInfo.status) {
                        Attendees.ATTENDEE_STATUS_ACCEPTED -> binding.buttonAccept.isChecked = true
                        Attendees.ATTENDEE_STATUS_DECLINED -> binding.buttonDecline.isChecked = true
                    }

                    // The listener reads isChecked as it stands when the click is handled. A
                    // checked button sends accepted; an unchecked one sends the fixed value 4.
                    binding.buttonAccept.setOnClickListener {
                        if (binding.buttonAccept.isChecked) {
                            presenter.updateAttendeeStatus(context.applicationContext, Attendees.ATTENDEE_STATUS_ACCEPTED, eventId, attendeeInfo.email)
                        } else {
                            presenter.updateAttendeeStatus(context.applicationContext, 4, eventId, attendeeInfo.email)
                        }
                    }
                    binding.buttonDecline.setOnClickListener {
                        if (binding.buttonDecline.isChecked) {
                            presenter.updateAttendeeStatus(context.applicationContext, Attendees.ATTENDEE_STATUS_DECLINED, eventId, attendeeInfo.email)
                        } else {
                            presenter.updateAttendeeStatus(context.applicationContext, 4, eventId, attendeeInfo.email)
                        }
                    }
                } else {
                    binding.materialButtonToggleGroupStatus.visibility = View.GONE
                    binding.imageViewStatus.visibility = View.VISIBLE
                    // Statuses other than accepted or declined clear the image here.
                    when (attendeeInfo.status) {
                        Attendees.ATTENDEE_STATUS_ACCEPTED -> binding.imageViewStatus.setImageResource(R.drawable.check3)
                        Attendees.ATTENDEE_STATUS_DECLINED -> binding.imageViewStatus.setImageResource(R.drawable.x_mark3)
                        else -> binding.imageViewStatus.setImageDrawable(null)
                    }
                }
            }

            // The send button appears only on the owner's row. It passes currentList, which
            // includes the header items, to the dialog.
            if (attendeeInfo.email == ownerAccount) {
                binding.buttonSendEmail.visibility = View.VISIBLE
                binding.buttonSendEmail.setOnClickListener {
                    presenter.showAttendeeDialog(fragmentManager, currentList, eventTitle, organizer, ownerAccount)
                }
            } else {
                binding.buttonSendEmail.visibility = View.GONE
            }

            binding.root.setOnClickListener {
                // Inside Frank, requestPermissionOrOpenSettings is given both launchers and a
                // message. If it returns false, the email is stored through setPendingContactEmail
                // instead of opening the contact.
                if(activity is Frank) {
                    val launcher = activity.pickerLauncher
                    val permissionLauncher = activity.settingsLauncher
                    if(PermissionRequester.requestPermissionOrOpenSettings(activity, Manifest.permission.READ_CONTACTS, launcher, permissionLauncher,  resources.getString(R.string.need_contact_permission_msg))) {
                        presenter.openContactByEmail(context, attendeeInfo.email)
                    } else {
                        activity.viewModel.setPendingContactEmail(attendeeInfo.email)
                    }
                } else {
                    // Outside Frank, the contact is opened with no permission request.
                    presenter.openContactByEmail(context, attendeeInfo.email)
                }
            }
        }
    }

    /**
     * The helper is created on its first use in a bind listener, and every holder of this adapter
     * shares it.
     */
    private val presenter: AttendeeContactHelper by lazy { AttendeeContactHelper() }
}
