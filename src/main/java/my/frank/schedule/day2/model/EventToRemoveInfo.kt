/*
 * Carries the details of one event to be removed so Android can pass it between components as a
 * Parcel. writeToParcel writes the six fields in declaration order, and ParcelCreator reads them
 * back in that same order, so both must always change together.
 */
package my.frank.schedule.day2.model

import android.os.Parcel
import android.os.Parcelable

data class EventToRemoveInfo(
    val eventId: Int,
    val eventType: Int,
    val isRecurrenceEvent: Boolean,
    val begin: Long,
    val title: String,
    val dtStart: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventToRemoveInfo> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.eventId)
        out.writeInt(this.eventType)
        // The Boolean is sent as an Int, 1 or 0, and the reader treats any nonzero value as true.
        out.writeInt(if (this.isRecurrenceEvent) 1 else 0)
        out.writeLong(this.begin)
        out.writeString(this.title)
        out.writeLong(this.dtStart)
    }
}

class ParcelCreator : Parcelable.Creator<EventToRemoveInfo> {
    override fun createFromParcel(parcel: Parcel): EventToRemoveInfo {
        // If the string slot read back is null, the !! on title throws.
        return EventToRemoveInfo(
            eventId = parcel.readInt(),
            eventType = parcel.readInt(),
            isRecurrenceEvent = parcel.readInt() != 0,
            begin = parcel.readLong(),
            title = parcel.readString()!!,
            dtStart = parcel.readLong()
        )
    }

    override fun newArray(size: Int): Array<EventToRemoveInfo?> {
        return arrayOfNulls(size)
    }
}
