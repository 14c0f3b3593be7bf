package se.synenia.media.reader.audio

/** Something the audio player plays: an article read aloud or a podcast episode. */
abstract class AudioItem
