/*
 * Clicking a previous or next article zone first calls the optional reset listener, then asks the
 * article fragment to change article in the direction fixed when this listener was built.
 */
package com.velrotor.reader.fragments.helper.article;

import android.view.View;

import com.velrotor.reader.fragments.helper.NavigateArticleGestureListener;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.view.helpers.ResetListener;

/**
 * Click on the previous/next article zone: shows the article in that direction.
 */
public class NewArticleClick implements View.OnClickListener {

    /**
     * The direction is fixed for each listener, so one instance serves only the previous zone or
     * only the next zone.
     */
    private final NavigateArticleGestureListener.IArticleFragment articleFragment;
    private final ResetListener resetListener;
    private final GestureHelper.Swipe direction;

    public NewArticleClick(NavigateArticleGestureListener.IArticleFragment articleFragment, ResetListener resetListener,
                           GestureHelper.Swipe direction) {
        this.articleFragment = articleFragment;
        this.resetListener = resetListener;
        this.direction = direction;
    }

    @Override
    public void onClick(View v) {
        if (resetListener != null) {
            // Keep the controls shown while navigating
            resetListener.reset();
        }
        // The article changes after the reset, whether or not a reset listener was given.
        articleFragment.changeArticle(direction);
    }
}
