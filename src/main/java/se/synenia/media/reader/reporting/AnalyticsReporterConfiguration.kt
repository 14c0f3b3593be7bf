package se.synenia.media.reader.reporting

/** Setup of one analytics reporter the flavour sends its statistics to. */
interface AnalyticsReporterConfiguration
