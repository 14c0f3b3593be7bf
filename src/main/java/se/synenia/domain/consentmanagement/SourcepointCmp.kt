package se.synenia.domain.consentmanagement

/**
 * Service-specific configuration for Sourcepoint.
 */
public class SourcepointCmp(
    featureByPurpose: FeatureByPurpose,
    versionHash: String,
    public val config: Config,
) : Cmp(featureByPurpose, versionHash) {

    /**
     * @param accountId Account ID
     * @param propertyId Property ID
     * @param propertyName Property name
     * @param privacyManagerId ID of the privacy manager to be loaded
     * @property purposeIds A map from each purpose to which list of CMP purpose ID:s enable it
     */
    public data class Config(
        public val accountId: Int,
        public val propertyId: Int,
        public val propertyName: String,
        public val privacyManagerId: String,
        public val purposeIds: Map<Purpose, List<String>>,
    )
}
