/*
 * Declares one top-level string constant and nothing else.
 */
package com.velrotor.reader.base.preferences

const val ARTICLE_PREFERENCES = "article_preferences"
