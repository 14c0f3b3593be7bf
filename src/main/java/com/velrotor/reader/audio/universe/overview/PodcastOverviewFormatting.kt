package com.velrotor.reader.audio.universe.overview

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** How podcast lists show an episode's date (e.g. "11 Dec 2026"), in the user's locale. */
val formatterPattern: DateTimeFormatter by lazy { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }
