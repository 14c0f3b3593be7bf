/*
 * Spid is an Auth variant that carries an optional Config, which holds an API environment string
 * and an Oauth2 pair of client ids. Config and Oauth2 are both Parcelable, and Config writes its
 * string and then the Oauth2 fields straight into the same parcel.
 */
package se.synenia.domain.model

import android.os.Parcel
import android.os.Parcelable

class Spid(
    enabled: Boolean,
    showLogin: Boolean,
    val config: Config?
) : Auth(enabled, showLogin) {

    override fun equals(other: Any?): Boolean {
        // Auth's own check must accept other first. After that, a non-Spid other gives false, and
        // two Spids match only when their configs are equal, which includes both being null.
        if (!super.equals(other)) return false

        return (other as? Spid)?.let {
            config == it.config
        } ?: false
    }

    data class Config(
        val apiEnvironment: String,
        val oauth2: Oauth2
    ) : Parcelable {
        /**
         * Reads in the order writeToParcel writes: apiEnvironment first, then the two Oauth2
         * strings from the same parcel. A null string read here throws.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            Oauth2.CREATOR.createFromParcel(parcel)
        )

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(apiEnvironment)
            oauth2.writeToParcel(out, flags)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Config> {
                override fun createFromParcel(parcel: Parcel) = Config(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Config>(size)
            }
        }
    }

    data class Oauth2(
        val publicClientId: String,
        val serverClientId: String
    ) : Parcelable {
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(publicClientId)
            writeString(serverClientId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Oauth2> {
                override fun createFromParcel(parcel: Parcel) = Oauth2(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Oauth2>(size)
            }
        }
    }
}
