/*
 * Fills a dropdown of guest suggestions, rendering each EmailAddressInfo with a contact photo, its
 * email and its display name. The ArrayAdapter base is given guest_item, but getView inflates
 * guest_dropdown_item for new views and reuses convertView otherwise.
 */
package notify.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.calendar.model2.EmailAddressInfo
import app.calendar3.dpToPxInt
import app.drive.upload.AttendeeContactHelper
import my.Frank.R

class GuestDropdownAdapter(context: Context, contactInfos: List<EmailAddressInfo>) :
    ArrayAdapter<EmailAddressInfo>(context, R.layout.guest_item, contactInfos) {

    private val avatarHelper by lazy { AttendeeContactHelper() }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // When there is no item at the position, the view comes from ArrayAdapter's own getView.
        val item = getItem(position) ?: return super.getView(position, convertView, parent)
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.guest_dropdown_item, parent, false)

        val imageViewProfile = view.findViewById<ImageView>(R.id.imageViewProfile)
        val textViewEmail = view.findViewById<TextView>(R.id.textViewEmail)
        val textViewName = view.findViewById<TextView>(R.id.textViewName)

        avatarHelper.loadContactPhoto(imageViewProfile, item)
        textViewEmail.text = item.email
        textViewName.text = item.displayName

        // The dropdown's parent is padded once: 4 dp on the left, top and right. Once the top
        // padding is nonzero, later calls skip this step.
        if (parent.paddingTop == 0) {
            val padding = 4.dpToPxInt()
            parent.setPadding(
                padding,
                padding,
                padding,
                1
            )
        }

        return view
    }
}
