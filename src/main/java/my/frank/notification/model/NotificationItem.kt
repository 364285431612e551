/*
 * An immutable record of one event notification that can travel between Android components inside
 * a Parcel. Equality and hashing cover all twelve properties, so two items with the same content
 * behave as the same key in sets and maps. writeToParcel and ParcelCreator.createFromParcel must
 * handle the fields in the same order and with the same types, because the Parcel holds only the
 * raw values in sequence. The priority, location and description strings may be null. The title,
 * summary and date strings must not be null, and reading them back asserts this.
 */
package my.frank.notification.model

import android.os.Parcel
import android.os.Parcelable

class NotificationItem(
    val notificationTimeInMillis: Long,
    val eventTitle: String,
    val eventSummary: String,
    val priority: String?,
    val eventId: Int,
    val eventDate: String,
    val calendarAccountCategory: Int,
    val eventColor: Int,
    val eventBegin: Long,
    val isAllDay: Boolean,
    val location: String?,
    val description: String?,
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every property, including the nullable strings, where two nulls count as equal;
     * reference identity is checked first as a shortcut.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationItem) return false

        if (notificationTimeInMillis != other.notificationTimeInMillis) return false
        if (eventTitle != other.eventTitle) return false
        if (eventSummary != other.eventSummary) return false
        if (priority != other.priority) return false
        if (eventId != other.eventId) return false
        if (eventDate != other.eventDate) return false
        if (calendarAccountCategory != other.calendarAccountCategory) return false
        if (eventColor != other.eventColor) return false
        if (eventBegin != other.eventBegin) return false
        if (isAllDay != other.isAllDay) return false
        if (location != other.location) return false
        if (description != other.description) return false
        return true
    }

    /**
     * Folds the properties in the same order equals checks them, multiplying by 31 each step; null
     * strings add 0 and isAllDay adds 1 or 0, so items that are equal always hash the same.
     */
    override fun hashCode(): Int {
        var result = notificationTimeInMillis.hashCode()
        result = 31 * result + eventTitle.hashCode()
        result = 31 * result + eventSummary.hashCode()
        result = 31 * result + (priority?.hashCode() ?: 0)
        result = 31 * result + eventId
        result = 31 * result + eventDate.hashCode()
        result = 31 * result + calendarAccountCategory
        result = 31 * result + eventColor
        result = 31 * result + eventBegin.hashCode()
        result = 31 * result + (if (isAllDay) 1 else 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationItem(notificationTimeInMillis=$notificationTimeInMillis, eventTitle=$eventTitle, eventSummary=$eventSummary, priority=$priority, eventId=$eventId, " +
                "eventDate=$eventDate, calendarAccountCategory=$calendarAccountCategory, eventColor=$eventColor, eventBegin=$eventBegin, " +
                "allDay=$isAllDay, location=$location, description=$description)"
    }

    /**
     * The order of these writes is the parcel format: a field added or moved here must be added or
     * moved in createFromParcel too. The Boolean is stored as an Int 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(notificationTimeInMillis)
        out.writeString(eventTitle)
        out.writeString(eventSummary)
        out.writeString(priority)
        out.writeInt(eventId)
        out.writeString(eventDate)
        out.writeInt(calendarAccountCategory)
        out.writeInt(eventColor)
        out.writeLong(eventBegin)
        out.writeInt(if (isAllDay) 1 else 0)
        out.writeString(location)
        out.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationItem> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<NotificationItem> {
        override fun createFromParcel(parcel: Parcel): NotificationItem = with(parcel) {
            // The arguments read in writeToParcel's order; !! throws NullPointerException if a
            // parcel holds null for the title, summary or date, and any nonzero Int becomes
            // isAllDay = true.
            NotificationItem(
                readLong(),
                readString()!!,
                readString()!!,
                readString(),
                readInt(),
                readString()!!,
                readInt(),
                readInt(),
                readLong(),
                readInt() != 0,
                readString(),
                readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<NotificationItem?> {
            return arrayOfNulls(size)
        }
    }
}
