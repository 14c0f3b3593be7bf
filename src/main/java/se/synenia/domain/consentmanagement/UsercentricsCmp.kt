package se.synenia.domain.consentmanagement

/**
 * Service-specific configuration for Usercentrics.
 */
public class UsercentricsCmp(
    featureByPurpose: FeatureByPurpose,
    versionHash: String,
    public val config: Config,
) : Cmp(featureByPurpose, versionHash) {

    /**
     * @param settingsId ID of the settings configured in the Usercentrics dashboard
     * @property serviceIdsByFeature Usercentrics service IDs for each feature
     */
    public data class Config(public val settingsId: String, public val serviceIdsByFeature: Map<Feature, List<String>>)
}
