/*
 * Groups a list of statistics modules into one data holder.
 */
package se.synenia.domain.reporting.model

data class Statistics(val modules: List<StatisticsModule>)
