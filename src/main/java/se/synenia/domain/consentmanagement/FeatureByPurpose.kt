/*
 * Groups string lists under four consent categories, each defaulting to empty, and makes the group
 * Parcelable so it can be passed in a Parcel.
 */
package se.synenia.domain.consentmanagement

import android.os.Parcel
import android.os.Parcelable

data class FeatureByPurpose(
    val necessary: List<String> = listOf(),
    val functional: List<String> = listOf(),
    val analytical: List<String> = listOf(),
    val marketing: List<String> = listOf()
) : Parcelable {

    /**
     * Lists are written in this fixed order, and createFromParcel reads them back by position, so
     * both sides must keep the same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(necessary)
        parcel.writeStringList(functional)
        parcel.writeStringList(analytical)
        parcel.writeStringList(marketing)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeatureByPurpose> {
        /**
         * Each !! throws on a null list. Fields are non-null, so writeToParcel never writes one.
         */
        override fun createFromParcel(parcel: Parcel): FeatureByPurpose {
            return FeatureByPurpose(
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<FeatureByPurpose?> {
            return arrayOfNulls(size)
        }
    }
}
