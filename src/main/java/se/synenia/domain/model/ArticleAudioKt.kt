@file:JvmName("ArticleAudioKt")

package se.synenia.domain.model

import java.util.concurrent.TimeUnit

// Returns -1 when there is no audio.
fun ArticleAudio?.durationMillis(): Long {
    // Example: duration 90 gives 90000 ms; a null receiver gives -1.
    return this?.let { TimeUnit.SECONDS.toMillis(it.duration.toLong()) } ?: -1L
}
