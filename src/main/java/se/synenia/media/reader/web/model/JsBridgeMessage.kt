package se.synenia.media.reader.web.model

/**
 * A message that passes the javascript bridge between a web page and the app.
 */
interface JsBridgeMessage
