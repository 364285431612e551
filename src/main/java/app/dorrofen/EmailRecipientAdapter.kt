/*
 * A RecyclerView list of canned message strings in which tapping a row builds an ACTION_SENDTO
 * mailto intent and then invokes itemClickCallback. The recipients are chosen at click time from
 * selectedOption: the organizer only, or every attendee. The subject is "Re: " plus sendToTitle,
 * and the tapped message becomes the body on every row except the last. If no app can handle the
 * intent, openPlayStore is called instead.
 */
package app.dorrofen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemSendEmailToAttendeeBinding
import app.calendar3.openPlayStore
import my.Frank.R

/**
 * selectedOption is read inside the click listener rather than during bind, so an owner can change
 * it after the list is shown and the next tap uses the new value without rebinding.
 */
class EmailRecipientAdapter(private val sendToTitle: String, private val organizerEmail: String?,
                            private val attendeeEmails: Array<String>?,
                            var selectedOption: Int, private val itemClickCallback: () -> Unit)
    : ListAdapter<String, EmailRecipientAdapter.RecipientViewHolder>(object : DiffUtil.ItemCallback<String>() {
    /**
     * Strings are compared by equality for both identity and contents, so two identical messages
     * in the list count as the same item to DiffUtil.
     */
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
        return oldItem == newItem
    }
}) {

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecipientViewHolder {
        val binding = ListItemSendEmailToAttendeeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecipientViewHolder(binding)
    }

    inner class RecipientViewHolder(private val binding: ListItemSendEmailToAttendeeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(msg: String) {
            val context = binding.textView.context
            binding.textView.text = msg
            binding.textView.setOnClickListener {
                // In organizer-only mode a null organizerEmail is still appended, which gives an
                // array holding one null entry. Otherwise a null attendeeEmails leaves the array
                // empty.
                var toAddress = arrayOf<String?>()
                if (selectedOption == SendEmailDialogFragment.DO_NOTIFY_OWNER_ONLY) {
                    toAddress += organizerEmail
                } else {
                    if (attendeeEmails != null) {
                        toAddress += attendeeEmails
                    }
                }
                val intent = Intent(Intent.ACTION_SENDTO)
                // only email apps should handle this.
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, toAddress)
                intent.putExtra(Intent.EXTRA_SUBJECT, "Re: $sendToTitle")
                // the last item leaves the message body empty
                if (bindingAdapterPosition != itemCount - 1) {
                    intent.putExtra(Intent.EXTRA_TEXT, msg)
                }
                // If startActivity throws ActivityNotFoundException, openPlayStore receives the
                // Gmail package name and the no-email-app message resource.
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    openPlayStore(context, "com.google.android.gm", R.string.no_email_app_is_available_msg)
                }

                // This runs after both the launch and the fallback, so the owner's callback fires
                // on every tap whatever the outcome.
                itemClickCallback()
            }
        }
    }
}
