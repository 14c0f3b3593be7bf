package se.synenia.media.reader.reporting

/** The Pulse analytics reporter (its module settings come with the app config's statistics). */
class PulseReporterConfiguration : AnalyticsReporterConfiguration
