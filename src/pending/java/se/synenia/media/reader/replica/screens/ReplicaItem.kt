/*
 * Gives each replica item its spread's part; interstitial and attachment items return null.
 */
package se.synenia.media.reader.replica.screens

val ReplicaItem.part: String?
    get() = when (this) {
        is ReplicaPageItem -> spread.part
        is ReplicaSpreadItem -> spread.part
        is InterstitialItem, is ReplicaAttachmentItem -> null
    }
