/*
 * Describes one top story cover and makes it Parcelable; writeToParcel and the Parcel constructor
 * must write and read the five fields in the same order.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Parcel
import android.os.Parcelable

import com.velrotor.reader.model.content.Image

data class TopStoryCoverData(
        val customer: String,
        val catalog: Int,
        val refId: String,
        val title: String,
        val image: Image) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(customer)
        dest?.writeInt(catalog)
        dest?.writeString(refId)
        dest?.writeString(title)
        // The image travels as a Serializable rather than as a Parcelable.
        dest?.writeSerializable(image)
    }

    companion object {
        /**
         * Exposed as a static field, which Android looks up when recreating the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TopStoryCoverData> = object : Parcelable.Creator<TopStoryCoverData> {
            override fun createFromParcel(source: Parcel): TopStoryCoverData = TopStoryCoverData(source)
            override fun newArray(size: Int): Array<TopStoryCoverData?> = arrayOfNulls(size)
        }
    }

    /**
     * Null strings read back become empty strings.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readSerializable() as Image
    )
}
