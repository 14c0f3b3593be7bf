/*
 * Marks a Destination as a replica destination, adding no members beyond Destination.
 */
package se.synenia.domain.model

interface ReplicaDestination : Destination
