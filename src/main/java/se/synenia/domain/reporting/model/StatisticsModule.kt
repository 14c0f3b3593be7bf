/*
 * Marker interface with no members; PulseStatisticsModule implements it.
 */
package se.synenia.domain.reporting.model

interface StatisticsModule
