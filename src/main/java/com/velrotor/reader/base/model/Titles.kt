package com.velrotor.reader.base.model

import java.io.Serializable

/** The titles of the title picker, each with its newest issue. */
class TitlesKt(val titles: List<TitleItem> = emptyList()) : Serializable

/** One title ("customer/folder") of the title picker and its newest issue (null when it has none). */
data class TitleItem(val title: String, val provisional: ProvisionalItem?) : Serializable
