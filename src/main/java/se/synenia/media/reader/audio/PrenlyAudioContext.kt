package se.synenia.media.reader.audio

/**
 * Where a played audio item comes from (an issue's articles or a podcast), stored with the audio queue as JSON
 * tagged by its "type" (see PrenlyAudioContextTypeAdapter). Its fields are not in the tree.
 */
abstract class PrenlyAudioContext

/** Audio of an issue's articles ("PrenlyAudio"). */
class PrenlyArticleAudioContext : PrenlyAudioContext()

/** Audio of a podcast ("Podcast"). */
class PodcastAudioContext : PrenlyAudioContext()
