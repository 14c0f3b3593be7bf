/*
 * Describes one podcast; data class equality compares every field, including coverColors contents.
 */
package se.synenia.domain.model

data class Podcast(
    val id: Long,
    val title: String,
    val slug: String,
    val description: String,
    val author: String,
    val isPremium: Boolean,
    val showPremiumLabel: Boolean,
    val category: String,
    val coverImageUrl: String,
    val coverColors: List<String>,
)
