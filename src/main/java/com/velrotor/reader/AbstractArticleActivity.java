/*
 * An article-reading activity base that drives the article fragment found by its tag. Horizontal
 * trackball motion switches articles, but no more often than a configured minimum interval. When a
 * resource flag enables it, the volume keys scroll the article WebView by about one screen. Back
 * may return to the page or spread view of the current page instead of just finishing. Button
 * clicks from the language and text-to-speech install dialogs are forwarded, by a tag string, to
 * each fragment that handles dialog interactions.
 */
package com.velrotor.reader;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.fragments.dialogs.ChooseLanguageDialogFragment;
import com.velrotor.reader.fragments.dialogs.InstallT2SDialogFragment;
import com.velrotor.reader.fragments.helper.StartArticleCallback;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;

import java.util.List;

public abstract class AbstractArticleActivity extends AbstractReaderActivity implements
        StartArticleCallback,
        ChooseLanguageDialogFragment.ButtonCallback,
        InstallT2SDialogFragment.ButtonCallback {

    private static final String TAG = AbstractArticleActivity.class.toString();

    /**
     * Time in milliseconds of the last trackball event that changed the article.
     */
    private long timeForLastTrackballEvent = 0;

    protected float[] sizes = null;

    protected ArticleDialogFragment getArticleFragment() {
        return (ArticleDialogFragment) getFragmentManager().findFragmentByTag("com.velrotor.reader.article_fragment");
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Events are ignored when no article fragment is showing.
        if (getArticleFragment() != null) {
            int rightDiff = getResources().getInteger(R.integer.minimum_time_between_page_shift);

            // Throttles article changes. With a 500 ms minimum and a last change at 1000, an event
            // at 1400 returns false so it passes on. An event at 1600 changes the article.
            if (timeForLastTrackballEvent + rightDiff < System.currentTimeMillis()) {
                timeForLastTrackballEvent = System.currentTimeMillis();
                // An event with x of 0 is still consumed and updates the timestamp, but changes
                // nothing.
                if (event.getX() > 0) {
                    getArticleFragment().changeArticle(GestureHelper.Swipe.RIGHT);
                } else if (event.getX() < 0) {
                    getArticleFragment().changeArticle(GestureHelper.Swipe.LEFT);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(getResources().getBoolean(R.bool.use_volume_buttons_as_page_up_down) &&
                getArticleFragment() != null) {
            View view = getArticleFragment().getView();
            int pageDiff = getResources().getInteger(R.integer.page_up_down_diff);
            WebView contentView = (WebView)view.findViewById(R.id.article_content);
            // Gives the largest scroll offset: the scaled content height minus the view height.
            // For example, 2000 × 1.5 − 800 = 2200.
            int height = (int)(contentView.getContentHeight()*contentView.getScale() -
                    contentView.getHeight());
            int movePage = contentView.getHeight();
            int yPage = contentView.getScrollY();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Moves up one view height less an overlap and stops at 0. For example, 500 −
                    // 800 + 50 = −250, which becomes 0.
                    int pageUp = yPage-movePage+pageDiff;
                    pageUp = (pageUp < 0) ? 0:pageUp;
                    contentView.scrollTo(contentView.getScrollX(), pageUp);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Moves down one view height less the overlap, capped at the largest offset.
                    // For example, 2000 + 800 − 50 = 2750, which becomes 2200.
                    int pageDown = yPage+movePage-pageDiff;
                    pageDown = (pageDown < height) ? pageDown: height;
                    contentView.scrollTo(contentView.getScrollX(), pageDown);
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // setBackPressed runs before the navigation decision.
        setBackPressed();
        if (!handleBack()) {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The volume keys are consumed on key up as well, so the media volume does not change
        // while they scroll.
        if(getResources().getBoolean(R.bool.use_volume_buttons_as_page_up_down) &&
                getArticleFragment() != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Do nothing - but prevent adjusting the media volume
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Do nothing - but prevent adjusting the media volume
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (!handleBack()) {
                        finish();
                    }
                    return true;
                default:
                    return super.onKeyUp(keyCode, event);
            }
        } else {
            // Without volume paging, back is still handled on key up through the same
            // spread-or-finish rule.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!handleBack()) {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void negativeChooseLanguageButton() {
        // These tag strings are how each fragment tells which dialog's button was pressed.
        handleNegativeClicks("CHOOSE_LANGUAGE_DIALOG");
    }

    @Override
    public void positiveChooseLanguageButton() {
        handlePositiveClicks("CHOOSE_LANGUAGE_DIALOG");
    }

    @Override
    public void negativeInstallT2SButton() {
        handleNegativeClicks("INSTALL_T2S");
    }

    @Override
    public void positiveInstallT2SButton() {
        handlePositiveClicks("INSTALL_T2S");
    }

    /**
     * Returns true when it has moved to the spread view and false to let the caller finish. The
     * new-spread path finishes this activity itself, while the old path passes a FINISH action.
     */
    private boolean handleBack() {
        if(getResources().getBoolean(R.bool.back_from_article_opens_spread)) {
            if(getResources().getBoolean(R.bool.use_new_spread)) {
                Intent intent = new Intent(this, PageActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running PageActivity and removes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.velrotor.reader.catalog", getCatalogID());
                intent.putExtra("extra_spread", getSpreadForPage(getCurrentPageNumber()));
                startActivity(intent);
                finish();
            }
            else {
                SpreadActivity.startSpreadViewActivity(this, getCatalogID(), getCurrentPageNumber(), ActivityUtility.ActivityAction.FINISH);
            }
            return true;
        }
        return false;
    }

    /**
     * Every fragment that handles dialog interactions receives the click, even after one has
     * handled it. The result is only logged.
     */
    private void handlePositiveClicks(String tag) {
        List<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HandleDialogInteractions) {
                boolean handled = ((HandleDialogInteractions) fragment).positiveButtonClick(tag);
                L.d(TAG, getString(R.string.log_debug_handled_positive_button, tag, handled));
            }
        }
    }

    private void handleNegativeClicks(String tag) {
        List<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof HandleDialogInteractions) {
                boolean handled = ((HandleDialogInteractions) fragment).negativeButtonClick(tag);
                L.d(TAG, getString(R.string.log_debug_handled_negative_button, tag, handled));
            }
        }
    }

}
