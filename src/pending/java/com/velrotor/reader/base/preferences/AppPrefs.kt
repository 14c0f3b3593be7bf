package com.velrotor.reader.base.preferences

const val PROPERTY_REG_ID = "registration_id"

const val NO_CACHE_KEY = "no_cache_key"

const val TRACKING_ENABLED = "com.velrotor.reader.google_analytics_enabled"

private const val HAVE_SEEN_GDPR_DIALOG = "user_have_seen_gdpr_dialog"

private const val GDPR_TERMS_TEXT = "gdpr_terms_text"

//Landscape single page in Spread preferences
private const val SPREAD_LANDSCAPE_SINGLE_PAGE = "spread_landscape_single_page"
//The amount of times we should show arrow blink animation in the spread view
private const val SPREAD_AMOUNT_OF_ARROW_BLIKNS = "spread_amount_of_arrow_blinks"
