/*
 * Carries one alert entry between Android components as a Parcelable. writeToParcel writes the six
 * properties in declaration order, and CREATOR.createFromParcel reads them back in that same
 * order.
 */
package my.frank.model

import android.os.Parcel
import android.os.Parcelable

data class PersonAlert(
    val id: Int,
    val title: String,
    val dateTime: String,
    val location: String?,
    val priority: String,
    val eventColor: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(dateTime)
        out.writeString(location)
        out.writeString(priority)
        out.writeInt(eventColor)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonAlert> {

            override fun createFromParcel(parcel: Parcel): PersonAlert {
                // title, dateTime and priority are non-null properties, so writeToParcel never
                // writes null for them, and the !! assertions only throw on a parcel written some
                // other way. location may come back null.
                return PersonAlert(
                    id = parcel.readInt(),
                    title = parcel.readString()!!,
                    dateTime = parcel.readString()!!,
                    location = parcel.readString(),
                    priority = parcel.readString()!!,
                    eventColor = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<PersonAlert?> {
                return arrayOfNulls(size)
            }
        }
    }
}
