/*
 * Statistics module kinds, each paired with a string id, plus an UNKNOWN entry.
 */
package se.synenia.storage.model.appconfig

enum class StatisticsModuleType(val id: String) {
    PULSE("pulse"),
    UNKNOWN("")
}
