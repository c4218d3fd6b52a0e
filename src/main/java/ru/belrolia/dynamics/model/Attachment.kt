/*
 * Carries one attachment's fields and an optional Poster, and makes them Parcelable so they can
 * travel in a Bundle. The Parcel constructor reads the fields in exactly the order that
 * writeToParcel writes them.
 */
package ru.belrolia.dynamics.model

import android.os.Parcel
import android.os.Parcelable

data class Attachment (
    val id: String?,
    val originalId: Long?,
    val displayName: String?,
    val mimeType: String?,
    val poster: Poster?): Parcelable {
    /**
     * originalId goes through writeValue and readValue, so a null comes back as null rather than
     * 0; reading fields in a different order would shift every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as Long?,
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Poster::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeValue(originalId)
        parcel.writeString(displayName)
        parcel.writeString(mimeType)
        parcel.writeParcelable(poster, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(parcel)
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
