/*
 * Holds an image URL with an optional width and height, and makes them Parcelable by reading them
 * back in the order writeToParcel writes them.
 */
package ru.belrolia.dynamics.model

import android.os.Parcel
import android.os.Parcelable

data class Poster (
    val url: String?,
    val width: Int?,
    val height: Int?
    ): Parcelable {
    /**
     * as? Int gives null both for a written null and for any value that is not an Int, so these
     * casts never throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeValue(width)
        parcel.writeValue(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Poster> {
        override fun createFromParcel(parcel: Parcel): Poster {
            return Poster(parcel)
        }

        override fun newArray(size: Int): Array<Poster?> {
            return arrayOfNulls(size)
        }
    }
}
