/*
 * Drives a RecyclerView of article search results shown as cards under sticky section headers
 * keyed by catalog number. Binding fills each card with the headline and catalog title, plus an
 * optional subtitle, a locally stored image and HTML content converted off the UI thread.
 * setSearchQuery turns the query into a highlight list of quoted phrases and single words. A card
 * tap opens DynamicArticleActivity with the articles of the same customer and catalog and the
 * current highlights. mArticles is read by position for items and headers, and is scanned again on
 * click.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCardSearchAdapter extends RecyclerView.Adapter<LibraryCardSearchAdapter.LibrarySearchViewHolder> implements StickyRecyclerHeadersAdapter<LibraryCardSearchAdapter.LibrarySearchHeaderViewHolder> {

    /**
     * The constructor replaces this list, and positions from the RecyclerView index straight into
     * it.
     */
    public List<Article> mArticles = new ArrayList<>();
    public Activity mActivity;
    /**
     * Rebuilt by each setSearchQuery call and read only when a card is clicked, so a tap sends the
     * highlights current at that moment.
     */
    private final ArrayList<String> mHighlights = new ArrayList<>();

    /**
     * Set just before startActivity and cleared right after it returns, so it only blocks a second
     * launch inside the same click handler.
     */
    private boolean mIsLaunchingActivity = false;

    public LibraryCardSearchAdapter(List<Article> articles, Activity activity) {
        mArticles = articles;
        mActivity = activity;
    }

    /**
     * Html.fromHtml runs in doInBackground on the serial executor, so conversions for many rows
     * queue one after another. onPostExecute then applies the result on the UI thread.
     */
    private void convertAndSetText(final TextView textView, final String htmlContent) {
        AsyncTask<Void, Void, Spanned> task = new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(htmlContent);
            }

            @Override
            protected void onPostExecute(Spanned spanned) {
                // Text longer than 400 characters is cut to its first 399. A 1000-character result
                // shows 399 characters, while exactly 400 is kept whole.
                if (spanned.length() > 400) {
                    spanned = (Spanned) spanned.subSequence(0, 399);
                }
                // An empty conversion hides the view, so cards with no content leave no blank gap.
                if (spanned.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    try {
                        textView.setText(spanned);
                    } catch (Exception e) {
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }

            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private void fetchImageToImageView(Article article, ImageView imageView) {
        // The guard checks getImages, but the picture shown comes from the landscape, square or
        // portrait lists, tried in that order, taking the first entry of the first non-empty one.
        if (imageView != null && (article.getImages().size() > 0) && (article.getImages().get(0) != null)) {
            Image imageURL = null;
            if (article.getLandscapeImages() != null && article.getLandscapeImages().size() > 0) {
                imageURL = article.getLandscapeImages().get(0);
            }

            if (imageURL == null) {
                if (article.getSquareImages() != null && article.getSquareImages().size() > 0) {
                    imageURL = article.getSquareImages().get(0);
                }
            }

            if (imageURL == null) {
                if (article.getPortraitImages() != null && article.getPortraitImages().size() > 0) {
                    imageURL = article.getPortraitImages().get(0);
                }
            }

            if (imageURL != null) {
                final String imageSource = imageURL.getImageURL(false);
                final File file = Storage.getInstance().getFile(imageURL.getImageLocation(imageSource));
                // Only the local stored file is loaded, never a remote URL. Its absolute path is
                // formatted through the file_absolute_path string resource.
                String url = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
                // The aspect ratio is set before the Glide load so the view can size itself from
                // the image dimensions.
                if (imageView instanceof AspectImageView) {
                    ((AspectImageView) imageView).setAspectRatio(imageURL.getWidth(), imageURL.getHeight());
                }
                Glide.with(Application.getAppContext()).load(url).into(imageView);
            }
        }
    }

    /**
     * Keeps, in their original order, the articles whose customer equals the given one and whose
     * catalog number matches. A null or empty input gives an empty list. Each article's customer
     * must be non-null, because equals is called on it.
     */
    private ArrayList<Article> filterArticles(String customer, int catalogNumber, List<Article> articles) {
        ArrayList<Article> articleList = new ArrayList<>();
        if (articles != null && articles.size() > 0) {
            for (Article article : articles) {
                if (article.getCustomer().equals(customer) && article.getCatalogNumber() == catalogNumber) {
                    articleList.add(article);
                }
            }
        }
        return articleList;
    }

    @Override
    public long getHeaderId(int position) {
        Article article = mArticles.get(position);
        // The int catalog number is widened to long and becomes the section key, so articles
        // sharing a catalog number report the same header id.
        return article.getCatalogNumber();
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Quoted phrases are collected first, then the words left over. For example, foo "bar baz" qux
     * gives [bar baz, foo, qux]. A null query leaves the list empty.
     */
    public void setSearchQuery(String searchQuery) {
        mHighlights.clear();

        if(searchQuery != null) {
            // Regex pattern matching quoted text in search string.
            final Pattern p = Pattern.compile("\"(.*?)\"");

            // Check if query contains quoted text.
            final Matcher m = p.matcher(searchQuery);

            // Check if quoted text is found, and add it to highlight list.
            while (m.find()) {
                final String highlightTerm = m.group(1);
                mHighlights.add(highlightTerm);
            }

            // Tokenize search query, split by blank spaces.
            for(String term : searchQuery.replaceAll("\"(.*?)\"", "").split(" ")) {
                if (!TextUtils.isEmpty(term)) {
                    mHighlights.add(term);
                }
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(LibrarySearchHeaderViewHolder holder, int position) {
        Article article = mArticles.get(position);
        // The header text comes from the article at the first position of the section.
        holder.mCatalogTitleTextView.setText(article.getCatalogID().getFormattedTitle());
    }

    @Override
    public void onBindViewHolder(final LibrarySearchViewHolder holder, final int position) {
        final Article article = mArticles.get(position);
        holder.mHeadlineTextView.setText(article.getTitle());
        holder.mCatalogTitleTextView.setText(article.getCatalogID().getFormattedTitle());
        // findViewById returns null when a layout lacks an id, so each optional view is checked
        // before use.
        if (holder.mImageView != null) {
            if (article.getImages().size() > 0) {
                fetchImageToImageView(article, holder.mImageView);
                holder.mImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mImageView.setVisibility(View.GONE);
            }
        }
        if (holder.mSubTitleTextView != null) {
            final String subTitle = article.getSubtitle();
            if (subTitle != null && subTitle.length() > 0) {
                holder.mSubTitleTextView.setText(article.getSubtitle());
                holder.mSubTitleTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mSubTitleTextView.setVisibility(View.GONE);
            }
        }
        if (holder.mContentTextView != null) {
            convertAndSetText(holder.mContentTextView, article.getRawContent());
        }
        // The listener captures the article from this bind, so a recycled holder opens whichever
        // article was bound to it last.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLaunchingActivity){
                    return;
                }
                mIsLaunchingActivity = true;

                final Intent intent = new Intent(mActivity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogNumber());
                intent.putExtra("extra_type", 1);
                // This ArrayList is passed through the Serializable overload of putExtra, so its
                // Article elements must serialize when the intent is delivered.
                intent.putExtra("extra_articles", filterArticles(article.getCustomer(), article.getCatalogNumber(), mArticles));
                intent.putExtra("extra_article_ref", article.getRefID());
                intent.putExtra("extra_from_teaser_or_library", true);
                intent.putExtra("extra_highlights", mHighlights);
                intent.putExtra("tagging_source", "Library");
                mActivity.startActivity(intent);
                mIsLaunchingActivity = false;
            }
        });
    }

    @Override
    public LibrarySearchHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_search_header_layout, parent, false);
        return new LibrarySearchHeaderViewHolder(layout);
    }

    @Override
    public LibrarySearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_search_card_layout, parent, false);
        return new LibrarySearchViewHolder(layout);
    }

    public static class LibrarySearchHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mCatalogTitleTextView;

        public LibrarySearchHeaderViewHolder(View itemView) {
            super(itemView);
            mCatalogTitleTextView = (TextView) itemView.findViewById(R.id.library_search_heder_text_view);
        }
    }

    /**
     * Any of these fields may be null if the inflated layout lacks the id, and onBindViewHolder
     * checks the optional ones.
     */
    public static class LibrarySearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TextView mHeadlineTextView;
        private TextView mContentTextView;
        private TextView mSubTitleTextView;
        private TextView mCatalogTitleTextView;
        private CardView mCardView;

        public LibrarySearchViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.library_search_image);
            mHeadlineTextView = (TextView) itemView.findViewById(R.id.library_search_headline);
            mContentTextView = (TextView) itemView.findViewById(R.id.library_content_text);
            mSubTitleTextView = (TextView) itemView.findViewById(R.id.library_subtitle_text);
            mCatalogTitleTextView = (TextView) itemView.findViewById(R.id.library_catalog_title);
            mCardView = (CardView) itemView.findViewById(R.id.library_search_card);
        }
    }
}
