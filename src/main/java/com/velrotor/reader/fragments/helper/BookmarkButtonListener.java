package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Bookmark;
import com.velrotor.reader.model.database.DatabaseHelper;

/**
 * The article's bookmark button: adds the article to the bookmarks or removes it. The button is shown
 * selected while the article is bookmarked.
 */
public class BookmarkButtonListener implements View.OnClickListener {

    private final Context context;
    private final Article article;
    private final ImageButton button;

    public BookmarkButtonListener(Context context, Article article, ImageButton button) {
        this.context = context;
        this.article = article;
        this.button = button;
        // The initial state comes from the database, so the button is correct before any click.
        button.setSelected(isBookmarked(context, article));
    }

    @Override
    public void onClick(View v) {
        // The selection follows the state stored in the database, not a local toggle.
        button.setSelected(toggleBookmark(context, article));
    }

    /** @return true if the article has a bookmark that is not marked deleted. */
    public static boolean isBookmarked(Context context, Article article) {
        Bookmark bookmark = DatabaseHelper.getDatabaseHelper(context).getBookmark(article);
        return bookmark != null && bookmark.getStatus() != Bookmark.BookmarkStatus.DELETE;
    }

    /**
     * Bookmark the article, or mark its bookmark deleted (removed from the server at the next sync).
     *
     * @return true if the article is bookmarked afterwards.
     */
    public static boolean toggleBookmark(Context context, Article article) {
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(context);
        Bookmark bookmark = db.getBookmark(article);
        // There are three cases: no row inserts a new bookmark, a DELETE row is revived, and any
        // other row is marked DELETE.
        if (bookmark == null) {
            db.insertContainer(new Bookmark(article.getCustomer(), article.getCatalog(), article.getPage(), article.getRefID()));
            return true;
        } else if (bookmark.getStatus() == Bookmark.BookmarkStatus.DELETE) {
            // This reuses the existing row instead of inserting a second one for the same article.
            db.updateBookmark(bookmark, Bookmark.BookmarkStatus.NEW);
            return true;
        } else {
            // The row is kept with DELETE status rather than removed, and isBookmarked counts it
            // as not bookmarked.
            db.updateBookmark(bookmark, Bookmark.BookmarkStatus.DELETE);
            return false;
        }
    }
}
