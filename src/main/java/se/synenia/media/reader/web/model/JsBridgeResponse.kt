/*
 * Response message from the JavaScript bridge, carrying an optional payload of type D.
 */
package se.synenia.media.reader.web.model

interface JsBridgeResponse<D> : JsBridgeMessage {
    val payload: D?
}
