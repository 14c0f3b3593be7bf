/*
 * Describes a rectangle on a replica page by its left, top, width and height as doubles, tagged
 * with a ReplicaPageBoxType and a visibility flag, and made Parcelable by hand so it can be passed
 * in Android bundles and intents.
 */
package se.synenia.domain.model.archive

import android.os.Parcel
import android.os.Parcelable

data class ReplicaPageBox(
    val left: Double,
    val top: Double,
    val width: Double,
    val height: Double,
    val type: ReplicaPageBoxType,
    val isVisible: Boolean = true,
) : Parcelable {
    /**
     * Field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeDouble(left)
        writeDouble(top)
        writeDouble(width)
        writeDouble(height)
        writeParcelable(type, flags)
        // Stored as 1 or 0; reading treats any nonzero int as true.
        writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReplicaPageBox> {
            override fun createFromParcel(parcel: Parcel): ReplicaPageBox {
                return ReplicaPageBox(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readParcelable(ReplicaPageBox::class.java.classLoader)!!,
                    parcel.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<ReplicaPageBox?> = arrayOfNulls(size)
        }
    }
}
