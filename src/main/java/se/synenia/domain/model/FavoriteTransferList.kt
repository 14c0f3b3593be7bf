/*
 * Pairs two lists of title ids, compared by value as a data class.
 */
package se.synenia.domain.model

data class FavoriteTransferList(val previousTitleIds: List<Int>, val currentTitleIds: List<Int>)
