/*
 * Describes a statistics module with a config that may be null, holding a client id, an optional
 * subscription name and string lists per consent purpose.
 */
package se.synenia.domain.reporting.model

data class PulseStatisticsModule(val config: Config?): StatisticsModule {
	data class Config(
		val clientId: String,
		val subscriptionName: String?,
		val consentPurposeMapping: ConsentPurposeMapping?,
	)
	data class ConsentPurposeMapping(
		val analytics: List<String>,
		val marketing: List<String>,
		val advertisement: List<String>,
		val personalization: List<String>,
	)
}
