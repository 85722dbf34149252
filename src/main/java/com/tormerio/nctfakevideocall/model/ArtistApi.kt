/*
 * Artist name and image link, passed between screens as a Parcelable extra.
 */
package com.tormerio.nctfakevideocall.model

import android.os.Parcel
import android.os.Parcelable

data class ArtistApi(val name: String?, val imageUrl: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<ArtistApi> {
        /**
         * Reads the two strings in the order writeToParcel wrote them, name first; a different
         * order would swap the fields.
         */
        override fun createFromParcel(source: Parcel) = ArtistApi(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<ArtistApi>(size)
    }
}
