@file:JvmName("LoadKt")

package com.velrotor.reader.base.utils

import com.bumptech.glide.Glide
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.view.images.GlideHelper

/** Sizes the view for an image of [width] x [height] and loads it from [url]. */
fun AspectImageView.load(url: String?, width: Int, height: Int) {
    // The view is sized first, even without an image, so the layout keeps its space; a blank url
    // only clears the view.
    setAspectRatio(width, height)
    if (url.isNullOrBlank()) {
        setImageDrawable(null)
        return
    }
    Glide.with(this)
        .load(url)
        .listener(GlideHelper.getExceptionLoggerListener())
        .into(this)
}
