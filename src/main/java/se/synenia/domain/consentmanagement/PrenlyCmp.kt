/*
 * Holds a consent management setup: display texts, consent expiry periods and purposes, all
 * Parcelable so it can pass between Android components. The feature map and version hash go up to
 * Cmp, and the setup-specific data sits in the nested Config.
 */
package se.synenia.domain.consentmanagement

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrenlyCmp(
    override val featureByPurpose: FeatureByPurpose,
    override val versionHash: String,
    val config: Config
) : Cmp(
    featureByPurpose,
    versionHash
), Parcelable {

    @Parcelize
    data class Config(
        val texts: PrenlyCmpTexts,
        val consentExpiresIn: Int,
        val fullyRejectedConsentExpiresIn: Int
    ) : Parcelable {

        @Parcelize
        data class PrenlyCmpTexts(
            val introduction: PrenlyCmpTextComponent,
            val customSettings: PrenlyCmpTextComponent,
            val purposes: List<PrenlyPurposes>
        ) : Parcelable

        @Parcelize
        data class PrenlyCmpTextComponent(val heading: String, val descriptionHtml: String) : Parcelable

        /**
         * When Cmp.Purpose.byId returns null for an unknown id, changeable defaults to true and
         * approved to false.
         */
        @Parcelize
        data class PrenlyPurposes(
            val id: String,
            val heading: String,
            val descriptionHtml: String,
            // Mandatory purposes cannot be changed and start out approved
            val changeable: Boolean = Cmp.Purpose.byId(id)?.mandatory != true,
            val approved: Boolean = !changeable
        ) : Parcelable
    }
}
