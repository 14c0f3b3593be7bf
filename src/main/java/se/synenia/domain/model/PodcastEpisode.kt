/*
 * Carries one podcast episode's metadata and lets Android pass it between components as a
 * Parcelable. writeToParcel writes each field in a fixed order, and Creator rebuilds the episode
 * by reading that same order back, so both must change together.
 */
package se.synenia.domain.model

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.LocalDate

data class PodcastEpisode(
    val slug: String,
    val guid: String,
    val title: String,
    val description: String,
    val descriptionHtml: String,
    val coverImageUrl: String?,
    val episodeNumber: Int?,
    val publishDate: LocalDate,
    val audio: Audio,
    val audioUrl: String?,
    val isPremium: Boolean,
    val showPremiumLabel: Boolean,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(slug)
        parcel.writeString(guid)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(descriptionHtml)
        parcel.writeString(coverImageUrl)
        // presence flag, followed by the value when there is one
        if (episodeNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(episodeNumber)
        }
        // LocalDate goes through Java serialization; createFromParcel casts it back to LocalDate.
        parcel.writeSerializable(publishDate)
        // Audio appends its own fields inline here, so Audio.CREATOR must read them at exactly
        // this position.
        audio.writeToParcel(parcel, flags)
        parcel.writeString(audioUrl)
        // Booleans are stored as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (isPremium) 1 else 0)
        parcel.writeInt(if (showPremiumLabel) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PodcastEpisode> {
        override fun createFromParcel(parcel: Parcel): PodcastEpisode {
            // Arguments are read in write order, and the first five strings use !!, so a null
            // there throws. For the episode number, flag 1 followed by 7 gives 7, and flag 0 gives
            // null.
            return PodcastEpisode(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readSerializable() as LocalDate,
                Audio.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<PodcastEpisode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodcastEpisode> = Creator()
    }
}
