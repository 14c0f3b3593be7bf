/*
 * Highlights the sentence containing a character pointer inside the TextView that holds it,
 * marking that sentence with a background and a foreground colour span, and removes the highlight
 * again on clear. select stores the looked-up view in currentTextView, which setSpan and clear
 * then act on. Because select calls clear before replacing that field, the previous view loses its
 * spans before another view takes over.
 */
package se.synenia.media.reader.reader;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

public abstract class TextSelectCallback implements Reader.TextSelectCallback {
    private static final String TAG = TextSelectCallback.class.getSimpleName();

    private final BackgroundColorSpan span1Bg = new BackgroundColorSpan(Color.rgb(0, 128, 255));
    private final BackgroundColorSpan span2Bg = new BackgroundColorSpan(Color.rgb(0, 64, 192));
    private final ForegroundColorSpan span1Fg = new ForegroundColorSpan(Color.rgb(255, 255, 255));
    private final ForegroundColorSpan span2Fg = new ForegroundColorSpan(Color.rgb(255, 255, 0));

    /**
     * Null until the first select, and again whenever the lookup yields no view.
     */
    private TextView currentTextView = null;

    /**
     * Rebuilds the view's text with one extra span and sets it back; an empty range such as 5..5
     * attaches nothing.
     */
    private void setSpan(Object span, Range range) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(currentTextView.getText());
        currentTextView.setText("");

        if (range.start != range.end) {
            ssb.setSpan(span, range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        currentTextView.setText(ssb);
    }

    /**
     * A range beyond the text makes setSpan throw, which is logged instead of propagated.
     */
    private void setSpans(BackgroundColorSpan bg, ForegroundColorSpan fg, Range range) {
        try {
            setSpan(bg, range);
            setSpan(fg, range);
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            Log.e(TAG, Log.getStackTraceString(indexOutOfBoundsException));
        }
    }

    public abstract boolean isEnabled();

    @Override
    public void clear() {
        // Nothing has been highlighted yet, so there is nothing to remove.
        if (currentTextView == null) return;

        // The same span field instances that were attached are passed to removeSpan, so the copy
        // loses exactly those spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder(currentTextView.getText());
        if (ssb.length() > 0) {
            ssb.removeSpan(span1Bg);
            ssb.removeSpan(span1Fg);
            ssb.removeSpan(span2Bg);
            ssb.removeSpan(span2Fg);
        }

        currentTextView.setText("");
        currentTextView.setText(ssb);
    }

    @Override
    public void select(CharacterPointer cp) {
        // Clears the old view first, since currentTextView is overwritten on the next line.
        clear();
        currentTextView = Document.textViewOf(cp).textView();
        if (currentTextView == null) return;
        Range range = Document.sentenceOf(cp).range();
        if (isEnabled()) {
            // Skips highlighting when the sentence ends past the text, e.g. end 120 on a
            // 100-character text.
            if (range.end <= currentTextView.getText().length()) {
                setSpans(span1Bg, span1Fg, range);
            }
        }
    }
}
