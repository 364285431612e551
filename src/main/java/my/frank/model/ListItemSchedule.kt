/*
 * Holds one entry of a schedule list and carries it between Android components as a Parcelable.
 * writeToParcel writes every constructor field plus the holiday date list in one fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order, so adding, removing or
 * reordering a field means editing both together. The two secondary constructors forward to the
 * primary one: the first leaves startDay and endDay at 0 and timezoneNameAndDateTimeString null,
 * and maps a null stringForSort to an empty string. isAnnual sits outside the constructor, so it
 * is not parcelled and is not part of equals, hashCode or copy.
 */
package my.frank.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Because this is a data class, equals, hashCode, toString and copy use only the primary
 * constructor properties, including the var ones such as title, isChecked and isExpanded. Changing
 * one of those on an item held in a hash-based collection therefore changes its hash.
 */
data class ListItemSchedule(
    val itemType: Int = 0,
    val id: Int = 0,
    val accessLevel: Int = 0,
    val color: Int = 0,
    val allDay: Int = 0,
    val schedulePriority: Int = 0,
    val startDay: Int = 0,
    val endDay: Int = 0,
    val rank: String? = null,
    var title: String?,
    val memo: String? = null,
    var time: String? = null,
    val repeat: String? = null,
    val location: String? = null,
    val alarm: String? = null,
    val timezoneNameAndDateTimeString: String? = null,
    val syncId: String? = null,
    val stringForSort: String = "",
    var dateForGetHeader: String?,
    val beginString: String? = null,
    val endString: String? = null,
    var isChecked: Boolean = false,
    val isHoliday: Boolean = false,
    var isExpanded: Boolean = false,
    var isShortcut: Boolean = false,
    /** 이 아이템의 일정시작시각(ms) */
    var begin: Long = 0L,
    /** 이 아이템의 일정종료시각(ms) */
    var end: Long = 0L,
    val dateListForAllDatesSearchRangeHoliday: MutableList<Serializable?> = mutableListOf()
): Parcelable {
    /** Set for a merged holiday whose dates all fall on the same month and day. Not parcelled. */
    var isAnnual: Boolean = false

    companion object {
        const val MAX_DISPLAY_ROWS = 8

        @JvmField
        val CREATOR: Parcelable.Creator<ListItemSchedule> = object : Parcelable.Creator<ListItemSchedule> {

            override fun createFromParcel(parcel: Parcel): ListItemSchedule {
                // Reads must match the write order in writeToParcel one to one. stringForSort is
                // asserted non-null because writeToParcel always writes a non-null value for it,
                // so a parcel carrying null there throws here. Each Boolean is rebuilt from an
                // Int, so any nonzero value reads as true.
                return ListItemSchedule(
                    itemType = parcel.readInt(),
                    id = parcel.readInt(),
                    accessLevel = parcel.readInt(),
                    color = parcel.readInt(),
                    allDay = parcel.readInt(),
                    schedulePriority = parcel.readInt(),
                    startDay = parcel.readInt(),
                    endDay = parcel.readInt(),
                    rank = parcel.readString(),
                    title = parcel.readString(),
                    memo = parcel.readString(),
                    time = parcel.readString(),
                    repeat = parcel.readString(),
                    location = parcel.readString(),
                    alarm = parcel.readString(),
                    timezoneNameAndDateTimeString = parcel.readString(),
                    syncId = parcel.readString(),
                    stringForSort = parcel.readString()!!,
                    dateForGetHeader = parcel.readString(),
                    beginString = parcel.readString(),
                    endString = parcel.readString(),
                    isChecked = parcel.readInt() != 0,
                    isHoliday = parcel.readInt() != 0,
                    isExpanded = parcel.readInt() != 0,
                    isShortcut = parcel.readInt() != 0,
                    begin = parcel.readLong(),
                    end = parcel.readLong()
                ).apply {
                    // The holiday date list is filled after construction from a count followed by
                    // that many serialized elements. isAnnual is not restored and stays false.
                    val size = parcel.readInt()
                    repeat(size) {
                        // readSerializable can yield null, which the list's nullable element type
                        // allows.
                        dateListForAllDatesSearchRangeHoliday.add(parcel.readSerializable())
                    }
                }
            }

            override fun newArray(size: Int): Array<ListItemSchedule?> {
                return arrayOfNulls(size)
            }
        }
    }

    /* 데이타입이 아닌 체크아이템, 이벤트 아이템 */
    constructor(id: Int, rank: String?, title: String?, memo: String?, time: String?,
                repeat: String?, location: String?, isChecked: Boolean,
                alarm: String?, isHoliday: Boolean, accessLevel: Int, color: Int, syncId: String?,
                allDay: Int, begin: Long, end: Long, schedulePriority: Int, stringForSort: String?,
                itemType: Int, dateForGetHeader: String?, beginString: String?, endString: String?) : this(
        itemType, id, accessLevel, color, allDay, schedulePriority, 0, 0,
        rank, title, memo, time, repeat, location, alarm, null, syncId,
        stringForSort ?: "", dateForGetHeader, beginString, endString,
        isChecked = isChecked,
        isHoliday = isHoliday,
        begin = begin,
        end = end
    )

    /* 여러날 아이템 */
    constructor(id: Int, rank: String, title: String, memo: String?, time: String,
                repeat: String?, location: String?, isChecked: Boolean,
                alarm: String?, isHoliday: Boolean, accessLevel: Int, color: Int, syncId: String?,
                allDay: Int, begin: Long, end: Long, schedulePriority: Int, stringForSort: String,
                itemType: Int, dateForGetHeader: String, startDay: Int, endDay: Int, beginString: String?, endString: String?, timezoneNameAndDateTimeString: String?) : this(
        itemType, id, accessLevel, color, allDay, schedulePriority, startDay, endDay,
        rank, title, memo, time, repeat, location, alarm, timezoneNameAndDateTimeString, syncId,
        stringForSort, dateForGetHeader, beginString, endString,
        isChecked = isChecked,
        isHoliday = isHoliday,
        begin = begin,
        end = end
    )

    /**
     * Returning 0 signals that the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(itemType)
        out.writeInt(id)
        out.writeInt(accessLevel)
        out.writeInt(color)
        out.writeInt(allDay)
        out.writeInt(schedulePriority)
        out.writeInt(startDay)
        out.writeInt(endDay)
        out.writeString(rank)
        out.writeString(title)
        out.writeString(memo)
        out.writeString(time)
        out.writeString(repeat)
        out.writeString(location)
        out.writeString(alarm)
        out.writeString(timezoneNameAndDateTimeString)
        out.writeString(syncId)
        out.writeString(stringForSort)
        out.writeString(dateForGetHeader)
        out.writeString(beginString)
        out.writeString(endString)
        // Booleans are written as 1 or 0 so that createFromParcel can rebuild them with != 0.
        out.writeInt(if(isChecked) 1 else 0)
        out.writeInt(if(isHoliday) 1 else 0)
        out.writeInt(if(isExpanded) 1 else 0)
        out.writeInt(if(isShortcut) 1 else 0)
        out.writeLong(begin)
        out.writeLong(end)
        // The size is written first so the reader knows how many elements follow. For example, a
        // list of two dates writes 2 and then two serialized values. Each element, null included,
        // goes through writeSerializable.
        out.writeInt(dateListForAllDatesSearchRangeHoliday.size)
        dateListForAllDatesSearchRangeHoliday.forEach {
            out.writeSerializable(it)
        }
    }
}
