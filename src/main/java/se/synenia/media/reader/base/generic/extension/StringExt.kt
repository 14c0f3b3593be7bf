package se.synenia.media.reader.base.generic.extension

/** This string, with the character added at its end if it does not end with it already. */
fun String.ensureEndsWith(suffix: Char): String = if (endsWith(suffix)) this else this + suffix

/** This string, or null when it is null or empty. */
fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this
