/*
 * Carries one attached file's metadata across Parcel boundaries. writeToParcel and CREATOR write
 * and read the same seven strings in the same order, which must stay in step. Only type is
 * non-null.
 */
package my.frank.schedule.edit.model

import android.os.Parcel
import android.os.Parcelable

data class AttachFileInfo(
        var id: String?,
        var title: String?,
        var url: String?,
        var mimeType: String?,
        var iconLink: String?,
        var accountName: String?,
        var type: String,
) : Parcelable {
    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(url)
        out.writeString(mimeType)
        out.writeString(iconLink)
        out.writeString(accountName)
        out.writeString(type)
    }

    /**
     * Nulls print as "null": id "a", accountName null, type "t", title "x" gives "a:null:t:x".
     */
    fun toKeyString(): String {
        return "$id:$accountName:$type:$title"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachFileInfo> = object : Parcelable.Creator<AttachFileInfo> {
            override fun createFromParcel(parcel: Parcel): AttachFileInfo {
                // The !! on type throws if the parcel held null there; writeToParcel always writes
                // a non-null type.
                return AttachFileInfo(
                    id = parcel.readString(),
                    title = parcel.readString(),
                    url = parcel.readString(),
                    mimeType = parcel.readString(),
                    iconLink = parcel.readString(),
                    accountName = parcel.readString(),
                    type = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<AttachFileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
