/*
 * Wraps the list of title ids kept as favorites.
 */
package se.synenia.domain.model

data class Favorites(
    val titleIds: List<Int>
)
