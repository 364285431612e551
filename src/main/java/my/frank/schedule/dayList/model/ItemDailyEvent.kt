/*
 * Holds one event entry of a day list and moves it between Android components through a Parcel.
 * writeToParcel writes every property in a fixed order, and the Parcel constructor reads them back
 * in that same order, so the two must always change together. The two trailing nullable
 * properties, notificationValueForLocalCalendar and attachments, are written with a leading
 * presence flag (0 for null, 1 otherwise) so that null survives the round trip. CREATOR is the
 * entry point that rebuilds instances from a Parcel.
 */
package my.frank.schedule.dayList.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import my.frank.schedule.edit.model.AttachFileInfo

/**
 * checked, isExpandedOrSelected and playShortcutAnimation are the only mutable properties, and
 * they are parcelled like the rest, so their current values are kept.
 */
data class ItemDailyEvent (
        val eventId: Int,
        val priority: String?,
        @ColorInt val priorityColor: Int,
        val title: String,
        @ColorInt val eventColor: Int,
        val date: String,
        val dateTimeString: String,
        val isAllDay: Boolean,
        var checked: Boolean,
        val begin: Long,
        val end: Long,

        val rrule: String?,
        val location: String?,
        val description: String?,
        val hasNotification: Boolean,
        val timezoneId: String?,

        val calendarAccountCategory: Int,
        val haveAttendees: Boolean,
        val isOrganizer: Int,
        val organizer: String?,
        val ownerAccount: String?,

        var isExpandedOrSelected: Boolean = false,
        var playShortcutAnimation: Boolean = false,
        val repeatTextForAnniversary: String? = null,
        val alarmTextForAnniversary: String? = null,
        val notificationValueForLocalCalendar: Int? = null,
        val attachments: List<AttachFileInfo>? = null

): Parcelable{

    /**
     * Reads values positionally in exactly writeToParcel's order, so skipping or reordering one
     * read shifts every later value. Booleans come back true for any nonzero int. title, date and
     * dateTimeString use !!, so a null read there throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(), // notificationValueForLocalCalendar
        // presence flag, then the item count, then each item
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { AttachFileInfo.CREATOR.createFromParcel(parcel) }
    )

    /**
     *  0 bitmask quiere decir que no hay nada especial que hacer ni marshaller ni decomposer de objetos complejos
     */
    override fun describeContents() = 0

    /**
     * writeToParcel: se encarga de serializar los datos en el objeto Parcel
     *      lo puedes ver como si se guardara en una especia de bundle
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Any property added here needs a matching read at the same position in the Parcel
        // constructor.
        out.writeInt(eventId)
        out.writeString(priority)
        out.writeInt(priorityColor)
        out.writeString(title)
        out.writeInt(eventColor)
        out.writeString(date)
        out.writeString(dateTimeString)
        out.writeInt(if (isAllDay) 1 else 0)
        out.writeInt(if (checked) 1 else 0)
        out.writeLong(begin)
        out.writeLong(end)
        out.writeString(rrule)
        out.writeString(location)
        out.writeString(description)
        out.writeInt(if (hasNotification) 1 else 0)
        out.writeString(timezoneId)
        out.writeInt(calendarAccountCategory)
        out.writeInt(if (haveAttendees) 1 else 0)
        out.writeInt(isOrganizer)
        out.writeString(organizer)
        out.writeString(ownerAccount)
        out.writeInt(if (isExpandedOrSelected) 1 else 0)
        out.writeInt(if (playShortcutAnimation) 1 else 0)
        out.writeString(repeatTextForAnniversary)
        out.writeString(alarmTextForAnniversary)
        // The local copy lets the null check smart-cast to Int. A null value writes only 0, while
        // 5 writes 1 and then 5.
        val notificationValue = notificationValueForLocalCalendar
        if (notificationValue == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(notificationValue)
        }
        // A null list writes 0, and an empty list writes 1 and then 0. A list of two writes 1,
        // then 2, then each item's fields in turn, and the constructor rebuilds it with
        // List(count).
        val attachmentList = attachments
        if (attachmentList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(attachmentList.size)
            for (info in attachmentList) {
                // Each item writes its own fields, which the constructor reads back through
                // AttachFileInfo.CREATOR, so those two sides must agree.
                info.writeToParcel(out, flags)
            }
        }
    }

    /**
     * El CREATOR nos permitirá crear un objeto a partir de un Parcel asi como un array del mismo
     */

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<ItemDailyEvent> {
            override fun createFromParcel(parcel: Parcel): ItemDailyEvent {
                return ItemDailyEvent(parcel)
            }

            // Returns an array of the requested size with every slot null, ready to be filled by
            // the caller.
            override fun newArray(size: Int): Array<ItemDailyEvent?> {
                return arrayOfNulls(size)
            }
        }



    }

}
