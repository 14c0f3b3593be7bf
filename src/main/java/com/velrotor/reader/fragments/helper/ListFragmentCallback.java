package com.velrotor.reader.fragments.helper;

import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;

/**
 * Implemented by the article list fragment so that its activity can drive it.
 */
public interface ListFragmentCallback {

    /** Forget the article that was saved to be shown again. */
    void clearSavedArticle();

    /** @return the article shown now, or null. */
    Article getArticle();

    /** @return the catalog whose articles are listed. */
    CatalogID getCatalogID();

    /** Show the given article, coming from the given direction. */
    void updateShownArticle(Article article, GestureHelper.Swipe direction);
}
