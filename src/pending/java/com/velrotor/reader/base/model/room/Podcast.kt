package com.velrotor.reader.base.model.room

import com.velrotor.reader.base.utils.DateHelper
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

val podcastTimeFormatterFromFeed: DateTimeFormatter by lazy { DateHelper.formatter("EE, d MMM y H:m:s Z", Locale.ENGLISH) }
