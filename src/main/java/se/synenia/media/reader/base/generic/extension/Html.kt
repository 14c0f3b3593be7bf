package se.synenia.media.reader.base.generic.extension

import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView

/** The HTML text as styled text. */
fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

/** Shows the HTML text in the view, or hides the view when there is no text. */
fun setHtmlAsTextOrGone(textView: TextView, html: String?) {
    // Null and empty both hide the view, and the previous text stays set on it.
    if (html.isNullOrEmpty()) {
        textView.visibility = View.GONE
    } else {
        textView.text = fromHtml(html)
        textView.visibility = View.VISIBLE
    }
}
