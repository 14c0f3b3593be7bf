package se.synenia.domain.consentmanagement

/**
 * A consent management platform and its setup: the purposes each feature needs, and the hash of the
 * consent texts' version (a new hash asks the user again).
 */
abstract class Cmp(
    open val featureByPurpose: FeatureByPurpose,
    open val versionHash: String,
) {

    /** Purposes a user consents to; a mandatory one cannot be declined. */
    enum class Purpose(val id: String, val mandatory: Boolean) {
        NECESSARY("necessary", true),
        FUNCTIONAL("functional", false),
        ANALYTICAL("analytical", false),
        MARKETING("marketing", false);

        companion object {
            /**
             * Unknown ids give null; a linear search over the four values.
             */
            fun byId(id: String): Purpose? = values().firstOrNull { it.id == id }
        }
    }
}
