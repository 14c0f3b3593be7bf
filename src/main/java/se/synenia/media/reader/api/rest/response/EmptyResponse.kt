/*
 * Declares a memberless singleton for a response that carries no content.
 */
package se.synenia.media.reader.api.rest.response

object EmptyResponse
