package se.synenia.media.reader.api.rest.response

internal object EmptyResponse
