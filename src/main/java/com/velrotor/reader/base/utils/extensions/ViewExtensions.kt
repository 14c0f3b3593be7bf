package com.velrotor.reader.base.utils.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.view.images.GlideHelper
import java.io.File

/** Inflates a layout into this parent (not attached), as a list item is. */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** Sets the same margin on all four sides of a view inside a layout with margins. */
fun View.setMargin(margin: Int) {
    // A view whose parameters carry no margins is left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(margin, margin, margin, margin)
    // Assigning the parameters again requests a new layout, so the margin takes effect.
    layoutParams = params
}

/** Sets the number of columns of a grid (plain or staggered) list. */
fun RecyclerView.setSpanCountOnRecyclerView(spanCount: Int) {
    // Any other kind of layout manager is left as it is; only a missing one is replaced with a
    // grid.
    when (val manager = layoutManager) {
        is GridLayoutManager -> manager.spanCount = spanCount
        is StaggeredGridLayoutManager -> manager.spanCount = spanCount
        null -> layoutManager = GridLayoutManager(context, spanCount)
    }
}

/** The corner radius of rounded images, in pixels at mdpi. */
private const val ROUNDED_CORNER_RADIUS_DP = 8

/**
 * Loads an image into [imageView]: the downloaded copy at [localPath] when it exists, else
 * [url]; with rounded corners when asked.
 */
fun RequestManager.loadImage(imageView: ImageView, url: String, localPath: String?, roundedCorners: Boolean = false) {
    // A blank path or a file that is not on disk falls back to the URL.
    val localFile = localPath?.takeIf { it.isNotBlank() }?.let { File(it) }?.takeIf { it.exists() }
    val source: Any = localFile ?: url
    var options = RequestOptions()
    if (roundedCorners) {
        // The radius scales with density, e.g. 8 × 3.0 = 24 pixels on a density-3 screen.
        val radius = (ROUNDED_CORNER_RADIUS_DP * imageView.resources.displayMetrics.density).toInt()
        // Transformations run in order: the crop comes first, so the corners are rounded on the
        // cropped image.
        options = options.transform(CenterCrop(), RoundedCorners(radius))
    }
    load(source)
        .apply(options)
        .listener(GlideHelper.getExceptionLoggerListener())
        .into(imageView)
}
