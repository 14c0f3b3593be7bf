/*
 * A Cmp variant that carries its own Config: an API key, an optional notice id, an id per Purpose
 * and vendor ids per Feature.
 */
package se.synenia.domain.consentmanagement

class DidomiCmp(
    featureByPurpose: FeatureByPurpose,
    versionHash: String,
    val config: Config,
) : Cmp(featureByPurpose, versionHash) {

    data class Config(
        val apiKey: String,
        val noticeId: String?,
        val purposeIds: Map<Purpose, String>,
        val vendorIdsByFeature: Map<Feature, List<String>>
    )


}
