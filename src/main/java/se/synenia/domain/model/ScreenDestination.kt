/*
 * Marks a Destination as a screen destination, declaring no members beyond Destination.
 */
package se.synenia.domain.model

interface ScreenDestination : Destination
