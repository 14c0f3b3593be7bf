package se.synenia.media.reader.web.model

/**
 * Signals that the class implements the requirements of being a javascript bridge message.
 */
interface JsBridgeData
