package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Bookmark;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bookmarked articles of {@link BookmarksActivity}, newest catalog first as the database orders them.
 * Swiping a card away removes it from the list and counts it as deleted; {@link #undoDeletion()} puts the
 * last one back, and {@link #executeDeletion()} marks the removed bookmarks deleted in the database.
 */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.ViewHolder> {

    private final BookmarksActivity mActivity;
    private final List<Article> mArticles = new ArrayList<>();
    /** Removed but not yet deleted articles, last removed last, with the position each had. */
    private final List<Article> mRemovedArticles = new ArrayList<>();
    private final List<Integer> mRemovedPositions = new ArrayList<>();
    private AsyncTask<Void, Void, List<Article>> mLoadTask;

    public BookmarksContentAdapter(BookmarksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Swiping left or right removes a card; dragging is off, as onMove refuses every move.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position may be -1 while a layout is pending; removeArticle ignores
                // out-of-range positions.
                removeArticle(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Kept final so the click opens the article this row was bound to, even after the list
        // changes.
        final Article article = mArticles.get(position);
        new BookmarkCardHelper().setupCardView(article, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.startActivity(LibraryCoverImageCardHelper.getDynamicArticleIntent(mActivity,
                        article.getCustomer(), article.getCatalog(), article.getRefID()));
            }
        });
    }

    /**
     * Loads the bookmarked articles from the database, replacing the shown ones, and stops the activity's
     * spinner when done. Removals not yet executed are executed first.
     */
    public void reloadData() {
        // Pending removals are written first and cleared, so none can be undone into the reloaded
        // list.
        executeDeletion();
        if (mLoadTask != null) {
            // A load already running still finishes, but its onPostExecute sees isCancelled and
            // drops the result, so only the newest load is shown.
            mLoadTask.cancel(false);
        }
        mLoadTask = new AsyncTask<Void, Void, List<Article>>() {
            @Override
            protected List<Article> doInBackground(Void... voids) {
                List<Article> articles = new ArrayList<>();
                Map<CatalogID, List<Article>> bookmarked = DatabaseHelper.getDatabaseHelper().getBookmarkedArticles();
                for (List<Article> catalogArticles : bookmarked.values()) {
                    articles.addAll(catalogArticles);
                }
                return articles;
            }

            @Override
            protected void onPostExecute(List<Article> articles) {
                // A result arriving after the activity began finishing is dropped, and the spinner
                // is left as it is.
                if (isCancelled() || mActivity.isFinishing()) {
                    return;
                }
                mArticles.clear();
                mArticles.addAll(articles);
                notifyDataSetChanged();
                mActivity.setSpinnerState(false);
            }
        };
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeArticle(int position) {
        if (position < 0 || position >= mArticles.size()) {
            return;
        }
        // Both lists grow together, so index i of one always pairs with index i of the other.
        mRemovedArticles.add(mArticles.remove(position));
        mRemovedPositions.add(position);
        notifyItemRemoved(position);
        // Passes the number of removals that can still be undone.
        mActivity.bookmarksDeleted(mRemovedArticles.size());
    }

    /**
     * Puts the last removed article back where it was.
     *
     * @return its position, or -1 when nothing was removed
     */
    public int undoDeletion() {
        if (mRemovedArticles.isEmpty()) {
            return -1;
        }
        int last = mRemovedArticles.size() - 1;
        Article article = mRemovedArticles.remove(last);
        // Clamped to the list's end, e.g. a saved position 5 in a list of 3 inserts at 3.
        int position = Math.min(mRemovedPositions.remove(last), mArticles.size());
        mArticles.add(position, article);
        notifyItemInserted(position);
        // Passes the count left after this undo, 0 when nothing more can be undone.
        mActivity.bookmarksDeleted(mRemovedArticles.size());
        return position;
    }

    /**
     * Marks the bookmarks of the removed articles deleted in the database; they can no longer be undone.
     */
    public void executeDeletion() {
        if (mRemovedArticles.isEmpty()) {
            return;
        }
        // Copied before clearing, so the background work has its own list and undo can no longer
        // reach these articles.
        final List<Article> removed = new ArrayList<>(mRemovedArticles);
        mRemovedArticles.clear();
        mRemovedPositions.clear();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
                for (Article article : removed) {
                    Bookmark bookmark = db.getBookmark(article);
                    // An article whose bookmark is no longer found is skipped.
                    if (bookmark != null) {
                        db.updateBookmark(bookmark, Bookmark.BookmarkStatus.DELETE);
                    }
                }
            }
        });
    }

    /**
     * Views of R.layout.bookmark_card, filled in by BookmarkCardHelper.setupCardView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mHeadlineTextView;
        public final TextView mCatalogTitleTextView;
        public final TextView mSubTitleTextView;
        public final TextView mContentTextView;
        public final ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mHeadlineTextView = view.findViewById(R.id.bookmark_card_headline);
            mCatalogTitleTextView = view.findViewById(R.id.bookmark_card_catalog_title);
            mSubTitleTextView = view.findViewById(R.id.bookmark_card_subtitle);
            mContentTextView = view.findViewById(R.id.bookmark_card_content);
            mImageView = view.findViewById(R.id.bookmark_card_image);
        }
    }
}
