/*
 * Holds a list of integer title ids as one value object.
 */
package se.synenia.domain.model

data class TransferredFavorites(
    val titleIds: List<Int>
)
