/*
 * Turns off both scroll bars and overrides both scroll entry points, so the content stays at its
 * current offset.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that shows its page as it is, without scrolling. */
public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        super(context);
        init();
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Skips the base handling of the scroll delta and reports that no overscroll clamping
        // happened.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // does not scroll
    }
}
