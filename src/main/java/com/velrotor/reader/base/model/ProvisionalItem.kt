package com.velrotor.reader.base.model

/** Kotlin callers name the item without its holder. */
typealias ProvisionalItem = ProvisionalKt.ProvisionalItem
