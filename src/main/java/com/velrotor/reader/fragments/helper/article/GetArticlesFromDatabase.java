package com.velrotor.reader.fragments.helper.article;

import android.content.Context;
import android.os.Handler;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the articles of an article's catalog from the database (off the main thread) and hands them
 * to the callback on the handler's thread.
 */
public class GetArticlesFromDatabase implements Runnable {

    /** Told the articles of the catalog, in page order. */
    public interface Callback {
        void done(List<Article> articles);
    }

    private final Callback callback;
    private final Context context;
    private final Handler handler;
    private final Article article;

    public GetArticlesFromDatabase(Callback callback, Context context, Handler handler, Article article) {
        this.callback = callback;
        this.context = context;
        this.handler = handler;
        this.article = article;
    }

    @Override
    public void run() {
        // The callback always gets a list, which is empty when the article or its catalog is
        // missing or the database returns null.
        final List<Article> articles = new ArrayList<Article>();
        if (article != null && article.getCatalogID() != null) {
            // This database read runs on whatever thread runs this Runnable.
            List<Article> found = DatabaseHelper.getDatabaseHelper(context).getClickableArticles(article.getCatalogID(), null);
            if (found != null) {
                articles.addAll(found);
            }
        }
        // The result is handed over on the handler's thread, not the thread that read it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.done(articles);
            }
        });
    }
}
