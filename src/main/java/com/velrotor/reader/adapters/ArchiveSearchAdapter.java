/*
 * Shows archive search hits as cards in a RecyclerView, with an optional loading row at the end.
 * Hits are kept in an insertion-ordered map from each hit to the result set it came from, so
 * adapter position i is the i-th key. The activity appends pages with addSearchResultSet and shows
 * or hides the loading row with setEndOfListReached. Tapping a card gathers every hit in the same
 * set with the same customer and catalog number. It then either opens the catalog straight from
 * the local database or fetches a provisional entry and hands off to authentication.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArchiveSearchAdapter extends RecyclerView.Adapter<ArchiveSearchAdapter.ArchiveSearchViewHolder> {

    private static final String TAG = "ArchiveSearchAdapter";

    /**
     * View type values returned by getItemViewType: 0 for a search hit card, 1 for the trailing
     * loading row.
     */
    private final int CARD_VIEW_WITH_CONTENT = 0;
    private final int LOADING_CONTENT = 1;
    /**
     * The key is the hit and the value is the set it arrived in; insertion order is display order,
     * and a repeated hit keeps its first position and set.
     */
    private LinkedHashMap<SearchResult, SearchResultSet> mSearchResults = new LinkedHashMap<>();
    /**
     * While true, getItemCount reports one extra row, placed after the last hit.
     */
    private boolean mIsLoading = false;
    private ArchiveSearchActivity mActivity;

    public ArchiveSearchAdapter(final ArchiveSearchActivity pActivity) {
        mActivity = pActivity;
    }

    /**
     * Used for both layouts; the loading layout may lack these views, hence the null checks, while
     * onBindViewHolder touches title and date only for card rows.
     */
    public class ArchiveSearchViewHolder extends RecyclerView.ViewHolder {

        private AspectImageView mImageView;
        private TextView mTitle;
        private TextView mSnippet;
        private TextView mDate;
        private CardView mCardViewContent;

        public ArchiveSearchViewHolder(View pView) {
            super(pView);

            mTitle = (TextView) pView.findViewById(R.id.archive_search_title);
            mDate = (TextView) pView.findViewById(R.id.archive_search_date);
            mSnippet = (TextView) pView.findViewById(R.id.archive_search_snippet_text);

            if (mSnippet != null)
            {
                mSnippet.setMaxLines(20);
            }

            mImageView = (AspectImageView) pView.findViewById(R.id.archive_search_thumb_image);
            if (mImageView != null)
                mImageView.setAspectRatio(1024,1420);

            mCardViewContent = (CardView) pView.findViewById(R.id.archive_search_cardview);
            if (mCardViewContent != null)
            {
                mCardViewContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View pView)
                    {
                        // The position is NO_POSITION while the holder is detached or its layout
                        // is pending; taps are ignored then.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            // The spinner is turned off later by the local-open, empty-provisional
                            // and error paths of handleClick.
                            mActivity.setSpinnerState(true);

                            // Returns null for an index past the stored hits, so such a tap does
                            // nothing further.
                            ArchiveSearchResult searchResult = (ArchiveSearchResult) getSearchResult(position);

                            if (searchResult != null)
                            {
                                // The owning set supplies the sibling hits from the same catalog.
                                SearchResultSet resultSet = mSearchResults.get(searchResult);

                                handleClick(pView, searchResult.getCustomer(), searchResult.getCatalogNumber(), searchResult.getPage(), getSearchArchiveSearchResultsForCatalog(resultSet, searchResult));
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public ArchiveSearchViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {

        // The type comes from getItemViewType, so only the final row gets the loading layout, and
        // only while loading.
        if (pViewType == LOADING_CONTENT)
        {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.archive_search_loading_more_layout, pParent, false);

            return new ArchiveSearchViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.archive_search_card_layout, pParent, false);

            return new ArchiveSearchViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ArchiveSearchViewHolder pViewHolder, int pPosition) {

        // A Glide request bound to the application context follows the application's lifecycle
        // rather than the activity's.
        Context context = Application.getAppContext();

        VolatileResources vr = Application.getVR();


        // Loading rows have nothing to bind.
        if (getItemViewType(pPosition) == CARD_VIEW_WITH_CONTENT)
        {
            ArchiveSearchResult archiveSearchResult = (ArchiveSearchResult) getSearchResult(pPosition);

            if (archiveSearchResult != null)
            {
                if (pViewHolder.mImageView != null)
                {
                    String thumbUrl = archiveSearchResult.getThumb();

                    if (thumbUrl != null)
                    {
                        Glide.with(context).load(thumbUrl).into(pViewHolder.mImageView);
                    }
                    else
                    {
                        // Clearing the image stops a recycled holder from showing a previous hit's
                        // thumbnail.
                        pViewHolder.mImageView.setImageDrawable(null);
                    }
                }

                // Content is parsed as HTML so its markup renders as styled text.
                pViewHolder.mSnippet.setText(Html.fromHtml(archiveSearchResult.getContent()));

                pViewHolder.mTitle.setText(archiveSearchResult.getTitle());

                // The page label and the formatted publish date are combined through one format
                // string into the date line.
                String page = vr.getString(R.string.page, archiveSearchResult.getPage());

                String date = DateHelper.convertYYYYMMDD2Format(archiveSearchResult.getPublished(), vr.getString(R.string.archive_search_date));

                String text = vr.getString(R.string.archive_search_date_page, page, date);

                pViewHolder.mDate.setText(text);
            }
        }
    }

    /**
     * Appends every hit from the set that is not already a key; the RecyclerView is refreshed by
     * the next notifyDataSetChanged, such as the one in setEndOfListReached.
     */
    public void addSearchResultSet(SearchResultSet pSearchResulSet) {

        if (pSearchResulSet != null)
        {
            for(SearchResult searchResult : pSearchResulSet.getSearchResults())
            {
                if (!mSearchResults.containsKey(searchResult))
                {
                    mSearchResults.put(searchResult, pSearchResulSet);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 hits while loading gives 11 rows, the last one being the loading row.
        return mIsLoading ? mSearchResults.size() + 1 : mSearchResults.size();
    }

    /**
     * Passing false shows the loading row and true hides it; the whole list is rebound either way.
     */
    public void setEndOfListReached(boolean pReached) {
        mIsLoading = !pReached;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int pPosition) {
        // Only the last position qualifies: with 10 hits and loading on, position 10 is the
        // loading row and 0 to 9 are cards.
        return (mIsLoading && pPosition >= (getItemCount() - 1)) ? LOADING_CONTENT : CARD_VIEW_WITH_CONTENT;
    }

    /**
     * Walks the keys in order, so the cost grows with the position; returns null when the position
     * is past the last key, as for the loading row.
     */
    private SearchResult getSearchResult(int pPosition) {
        int i = 0;
        for(SearchResult searchResult : mSearchResults.keySet())
        {
            if (i == pPosition)
                return searchResult;
            i++;
        }

        return null;
    }

    /**
     * Keeps the set's order and includes the clicked hit, which always sits in its own set. For
     * example, with hits A (customer X, catalog 5, page 3), B (X, 5, page 9) and C (X, 6, page 1),
     * clicking A yields A and B.
     */
    private ArchiveSearchResultSet getSearchArchiveSearchResultsForCatalog(SearchResultSet pSearchResultSet, SearchResult pSearchResult) {
        List<ArchiveSearchResult> searchArchivesearchResults = new ArrayList<>();

        for(SearchResult searchResult : pSearchResultSet.getSearchResults())
        {
            if (pSearchResult.getCatalogNumber() == searchResult.getCatalogNumber() && pSearchResult.getCustomer().equals(searchResult.getCustomer()))
            {
                searchArchivesearchResults.add((ArchiveSearchResult)searchResult);
            }
        }

        ArchiveSearchResultSet searchResultSet = new ArchiveSearchResultSet(0, searchArchivesearchResults.size(), searchArchivesearchResults);

        // The original query is carried over to the new set.
        searchResultSet.setQuery(pSearchResultSet.getQuery());

        return searchResultSet;

    }

    /**
     * Opens the catalog locally when it is fully stored, otherwise resolves it remotely through a
     * provisional lookup.
     */
    private void handleClick(View pView, String pCustomer, int pCatalogNumber, int pPage, SearchResultSet pSearchResultSet) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();

        Catalog catalog = databaseHelper.getCatalog(pCustomer, pCatalogNumber);

        // A local open needs both a catalog row and all of its files on hand.
        boolean skipProvisional = catalog != null && catalog.checkAllFilesExist();

        if (!skipProvisional) {
            mActivity.kioskRepository.getSingleProvisional(pCustomer, pCatalogNumber)
                    .filter(provisional -> {
                        if (provisional.getProvisionalItems().isEmpty()) {
                            String text = StringHelper.upperCaseFirstLetter(ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.publication_not_found));
                            mActivity.runOnUiThread(() -> {
                                Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
                                mActivity.setSpinnerState(false);
                            });
                            return false;
                        }
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mActivity.bindToLifecycle())
                    .subscribe(provisional -> {
                        // The filter has guaranteed at least one item.
                        ProvisionalKt.ProvisionalItem provisionalItem = provisional.getProvisionalItems().get(0);

                        ArchiveSearchAdapterAuthenticate.Companion.authenticateOrOpenLogin(
                                mActivity,
                                pCustomer,
                                pCatalogNumber,
                                provisionalItem,
                                pPage,
                                pSearchResultSet
                        );
                    }, error -> {
                        // Failures stop the spinner and are logged; the user gets no toast on this
                        // path.
                        mActivity.setSpinnerState(false);
                        L.e(TAG, error.getMessage(), error);
                    });
        } else {
            // The catalog is non-null here because skipProvisional required it.
            SpreadActivity.startSpreadOnPage(mActivity, catalog, pPage, pSearchResultSet);
            mActivity.setSpinnerState(false);
        }
    }
}
