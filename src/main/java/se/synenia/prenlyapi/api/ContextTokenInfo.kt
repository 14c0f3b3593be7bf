package se.synenia.prenlyapi.api

/** The API that a context token belongs to: its calls go to this address. */
data class ContextTokenInfo(val apiUrl: String)
