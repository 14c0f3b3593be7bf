package com.velrotor.reader.fragments.helper;

import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Article;

/**
 * Implemented by the activity that shows articles: shows another article, coming from the given direction.
 */
public interface StartArticleCallback {

    /**
     * The swipe gives the side the new article comes from.
     */
    void showArticle(Article article, GestureHelper.Swipe swipe);
}
