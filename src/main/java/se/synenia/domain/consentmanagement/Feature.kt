package se.synenia.domain.consentmanagement

/** A feature of the app that a consent purpose enables (the keys of the CMP vendor/service maps). */
enum class Feature
