/*
 * Audio duration and file size as Parcelable, so the data can pass between Android components
 * inside a Parcel.
 */
package se.synenia.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Audio(
    val duration: Int,
    val fileSize: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = Creator()
    }

    class Creator : Parcelable.Creator<Audio> {
        /**
         * Reads an Int and then a Long, the same order writeToParcel writes them. Changing one
         * order without the other corrupts the values.
         */
        override fun createFromParcel(parcel: Parcel): Audio =
            Audio(
                parcel.readInt(),
                parcel.readLong()
            )

        override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(duration)
        out.writeLong(fileSize)
    }

    override fun describeContents(): Int {
        return 0
    }
}
