package se.synenia.domain.model

/**
 * Marker interface for the destinations represented in the top-level navigation tabs.
 */
interface TabDestination : Destination
