/*
 * Defines the closed set of payloads a page box can carry: an article reference, a link, a search
 * word, or an unknown marker. Each variant is Parcelable with its own CREATOR, so ReplicaPageBox
 * can write it nested with writeParcelable and read it back as the right subtype. In every
 * variant, createFromParcel must read the same values in the same order that writeToParcel wrote
 * them.
 */
package se.synenia.domain.model.archive

import android.os.Parcel
import android.os.Parcelable

sealed interface ReplicaPageBoxType : Parcelable {
    data class Article(val articleId: Int, val subArticleId: Int? = null) : ReplicaPageBoxType {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(articleId)
            // Presence flag, followed by the value only when present
            if (subArticleId == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(subArticleId)
            }
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Article> {
                override fun createFromParcel(parcel: Parcel): Article {
                    return Article(
                        parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt()
                    )
                }
                override fun newArray(size: Int): Array<Article?> = arrayOfNulls(size)
            }
        }
    }

    data class Url(val url: String, val id: String? = null) : ReplicaPageBoxType {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
            // writeString accepts null, so a missing id is read back as null; url is never null
            // here, so the !! below holds for data written by this method.
            out.writeString(id)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Url> {
                override fun createFromParcel(parcel: Parcel): Url {
                    return Url(
                        parcel.readString()!!,
                        parcel.readString()
                    )
                }
                override fun newArray(size: Int): Array<Url?> = arrayOfNulls(size)
            }
        }
    }

    data class SearchWord(val word: String) : ReplicaPageBoxType {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(word)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SearchWord> {
                override fun createFromParcel(parcel: Parcel): SearchWord {
                    // The !! throws if a null string was read.
                    return SearchWord(parcel.readString()!!)
                }
                override fun newArray(size: Int): Array<SearchWord?> = arrayOfNulls(size)
            }
        }
    }

    data object Unknown : ReplicaPageBoxType {
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1) // dummy write
        }

        override fun describeContents() = 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<Unknown> {
            override fun createFromParcel(parcel: Parcel): Unknown {
                // This read consumes the int written above, so the next value in the parcel stays
                // aligned.
                parcel.readInt() // dummy read
                return Unknown
            }
            override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
        }
    }
}
