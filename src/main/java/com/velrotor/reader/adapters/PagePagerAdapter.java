/*
 * Serves pager fragments for a catalog's spreads, which are pages and interstitial ads.
 * SpreadHelper builds the spreads from the catalog's sections, optionally limited to search
 * results. The host reports each selected position to positionSelected, which counts page changes
 * and then inserts or removes frequency interstitials in the spread list. When the list changes,
 * notifyDataSetChanged runs, and getItemPosition moves each existing fragment to its spread's new
 * index. In the code here, page-specific interstitials have a positive left page, and frequency
 * interstitials have both pages below 1. saveInterstitialState saves the page-change count and
 * each frequency interstitial with the page it follows, and the constructor reads them back.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.fragments.InterstitialDetailFragment;
import com.velrotor.reader.fragments.PageDetailFragment;
import com.velrotor.reader.fragments.SpreadFragment;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Spread;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.providers.AdProvider;
import com.velrotor.reader.providers.AdProviderFactory;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.SpreadHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class PagePagerAdapter extends SortableFragmentStatePagerAdapter {
    private final String TAG = PagePagerAdapter.class.toString();
    private final List<Section> mSections = new ArrayList<Section>();
    private final CatalogID mCatalog;
    private final DatabaseHelper mDatabaseHelper;
    private AdProvider mAdProvider;
    private final SpreadHelper mSpreadHelper;
    /**
     * The pager's data: every position argument in this class indexes this list. Interstitials are
     * inserted into and removed from it in place, and setSearchResult replaces it wholesale.
     */
    private LinkedList<Spread> mSpreadList;

    /**
     * During search result mode no interstitial ads are shown, so this stays 0 unless
     * {@link com.velrotor.reader.adapters.PagePagerAdapter#initInterstitialFrequency()} sets it.
     */
    private int mInterstitialFrequency = 0;

    /**
     * The minimum interstitial frequency. Lower configured values are raised to this.
     */
    public static final int MINIMUM_INTERSTITIAL_FREQUENCY = 5;

    /**
     * Page change count at which the count is reset to 1 while a frequency interstitial is in the spread list.
     */
    public static final int PAGE_CHANGES_BEFORE_ADS_CAN_BE_HIDDEN = 2;
    /**
     * Starts at 5 - 2 = 3, so with a frequency of 5 the first counted page change raises it to 4.
     * That meets the threshold of frequency - 1 = 4, so an interstitial can appear right after
     * opening.
     */
    private int mPageChangedCount = MINIMUM_INTERSTITIAL_FREQUENCY - PAGE_CHANGES_BEFORE_ADS_CAN_BE_HIDDEN;

    /**
     * Order matters: the sections must be loaded before SpreadHelper is built, and the spread list
     * must exist before saved interstitials are inserted into it.
     */
    public PagePagerAdapter(final Context context, final FragmentManager fm, final CatalogID catalog, final ArchiveSearchResultSet searchResult, final Bundle savedInstanceState) {
        super(fm);
        mCatalog = catalog;
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(context);
        mSections.addAll(mDatabaseHelper.getSections(mCatalog));
        mAdProvider = AdProviderFactory.getAdProvider(context);
        mSpreadHelper = new SpreadHelper(mSections, mAdProvider);
        final List<SearchResult> searchResults;
        if (searchResult != null) {
            searchResults = searchResult.getSearchResults();
        }
        else {
            /** Not in search result mode **/
            searchResults = null;
        }
        mSpreadList = mSpreadHelper.buildSpreadList(searchResults);
        if (savedInstanceState != null) {
            /** Restore page changes counter **/
            mPageChangedCount = savedInstanceState.getInt("frequencyInterstitialPageChangedCount", MINIMUM_INTERSTITIAL_FREQUENCY - PAGE_CHANGES_BEFORE_ADS_CAN_BE_HIDDEN);
            // Runs after buildSpreadList so that restored frequency interstitials land in the
            // freshly built list rather than being overwritten.
            handleSavedInterstitials(savedInstanceState);
        }
        // In search result mode the frequency stays 0, so isValidInterstitialFrequency fails and
        // positionSelected neither counts nor inserts frequency ads.
        if (searchResults == null) {
            /** Not in search result mode **/
            initInterstitialFrequency();
        }
    }

    /**
     * Returns without changing mInterstitialFrequency unless the catalog has non page-specific
     * interstitials or the ad provider lists a negative ad page. A configured frequency of 3
     * becomes 5, while 8 stays 8.
     */
    protected void initInterstitialFrequency() {
        final String folderId = mCatalog.getFolderId();
        final Integer catalogId = mCatalog.getCatalog();
        final boolean hasNonSpecificPageInterstitials = Ad.showInterstitials(mDatabaseHelper, folderId, catalogId, Application.getAppContext(), null, false);
        if (!hasNonSpecificPageInterstitials) {
            /** No non page-specific interstitials. Still use a frequency if the ad provider has frequency interstitials **/
            if (!hasFrequencyInterstitials(mAdProvider.getAdPages())) {
                /** Still no interstitials **/
                return;
            }
        }
        mInterstitialFrequency = Ad.getInterstitialFrequency(Application.getAppContext());
        if (mInterstitialFrequency < MINIMUM_INTERSTITIAL_FREQUENCY) {
            mInterstitialFrequency = MINIMUM_INTERSTITIAL_FREQUENCY;
        }
    }

    /**
     * A negative entry marks a frequency slot rather than a page number, so {3, -1} gives true,
     * while null or an empty array gives false.
     */
    protected boolean hasFrequencyInterstitials(int[] adPages) {
        if (adPages != null && adPages.length > 0) {
            for (final int page : adPages) {
                if (page < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserting any saved interstitials back into the spreadlist **
     */
    protected void handleSavedInterstitials(final Bundle savedInstanceState) {
        L.d(TAG, "Handling saved interstitials");
        // Reads the list written by saveInterstitialState, where each Bundle holds an "afterPage"
        // number and the interstitial "spread".
        final ArrayList<Bundle> frequencyInterstitials = savedInstanceState.getParcelableArrayList("frequencyInterstitials");
        if (frequencyInterstitials != null) {
            for (final Bundle interstitial : frequencyInterstitials) {
                final int afterPage = interstitial.getInt("afterPage");
                final Spread interstitialSpread = interstitial.getParcelable("spread");
                if (afterPage > -1) {
                    final ListIterator<Spread> spreadListIterator = mSpreadList.listIterator();
                    while (spreadListIterator.hasNext()) {
                        final Spread spread = spreadListIterator.next();
                        // ListIterator.add places the interstitial directly after the page spread
                        // just returned, and only the first match is used. If no page spread holds
                        // afterPage, for example after a layout change, the saved interstitial is
                        // dropped.
                        if ("page".equals(spread.type) && (spread.pages.leftPage == afterPage || spread.pages.rightPage == afterPage)) {
                            L.d(TAG, "Inserting interstitial after " + spread);
                            spreadListIterator.add(interstitialSpread);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Use to trigger a change in the spreadlist if a combination of frequency triggers has been met (or passed)
     */
    public void positionSelected(final int position) {
        L.d(TAG, "Position selected: " + position);
        // Landing on a page-specific interstitial zeroes the count, so the next frequency ad needs
        // a full run of page changes after it.
        final Spread spread = mSpreadList.get(position);
        if (isPageSpecificInterstitial(spread)) {
            L.d(TAG, "Resetting page changed count, because of page interstitial");
            mPageChangedCount = 0;
        }
        else {
            if (isValidInterstitialFrequency()) {
                mPageChangedCount++;
                L.d(TAG, "Page change count: " + mPageChangedCount);
            }
            /**
             * While a frequency interstitial is in the spread list, remove it again.
             */
            if (isShowingFrequencyInterstitial()) {
                // While a frequency interstitial is in the list, a count of 2 or more drops back
                // to 1. With frequency 5, the count must then climb from 1 to 4 before the next
                // insertion.
                if (mPageChangedCount >= PAGE_CHANGES_BEFORE_ADS_CAN_BE_HIDDEN) {
                    mPageChangedCount = 1;
                }
                hideInterstitialFrequencyAds(position);
            }
            // No frequency ad is inserted within three positions of a page-specific interstitial,
            // but the count keeps growing, so insertion happens on the first qualifying selection
            // outside that window. With frequency 6, insertion needs a count of at least 5.
            if (isWithinThreeSwipesOfPageInterstitial(position)) {
                L.d(TAG, "Within three swipes of page interstitial");
            }
            else if (isValidInterstitialFrequency() && !isShowingFrequencyInterstitial() && (mPageChangedCount >= mInterstitialFrequency - 1)) {
                /**
                 * Frequency count has been reached, so a frequency interstitial is inserted into the spread list.
                 */
                handleInterstitialFrequencyCountReached(position);
            }
        }
    }

    /**
     * 0 means disabled or search mode. Any value set by initInterstitialFrequency passes, because
     * it is raised to at least 5.
     */
    protected boolean isValidInterstitialFrequency() {
        return mInterstitialFrequency >= MINIMUM_INTERSTITIAL_FREQUENCY;
    }

    /**
     * Only interstitials with a positive left page count here. An interstitial at index 10 covers
     * positions 7 through 13, inclusive at both ends.
     */
    private boolean isWithinThreeSwipesOfPageInterstitial(final int position) {
        boolean withinThreeSwipesOfPageInterstitial = false;
        final ListIterator<Spread> listIterator = mSpreadList.listIterator();
        while (listIterator.hasNext()) {
            final int interstitialIndex = listIterator.nextIndex();
            final Spread spread = listIterator.next();
            if ("interstitial".equals(spread.type)) {
                if (spread.pages.leftPage > 0) {
                    final boolean afterInterstitial = position <= (interstitialIndex + 3);
                    final boolean beforeInterstitial = position >= (interstitialIndex - 3);
                    if (afterInterstitial && beforeInterstitial) {
                        withinThreeSwipesOfPageInterstitial = true;
                        break;
                    }
                }
            }
        }
        return withinThreeSwipesOfPageInterstitial;
    }

    /**
     * Scans the whole list and returns true at the first interstitial whose left and right pages
     * are both below 1.
     */
    protected boolean isShowingFrequencyInterstitial() {
        final ListIterator<Spread> listIterator = mSpreadList.listIterator();
        while (listIterator.hasNext()) {
            final Spread spread = listIterator.next();
            if ("interstitial".equals(spread.type)) {
                if (spread.pages.leftPage < 1 && spread.pages.rightPage < 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops counting and insertion until initInterstitialFrequency runs again. Removal still
     * works, since isShowingFrequencyInterstitial does not check the frequency.
     */
    public void disableFrequencyInterstitials() {
        L.d(TAG, "Disabling frequency interstitials");
        mInterstitialFrequency = 0;
    }

    protected boolean isPageSpecificInterstitial(final Spread spread) {
        return "interstitial".equals(spread.type) && spread.pages.leftPage > 0;
    }

    /**
     * Resets the count to 0 after SpreadHelper inserts relative to the current position.
     * printSpreadList runs before the pager is notified, so in debug builds a duplicate spread
     * throws before the pager sees the list.
     */
    protected void handleInterstitialFrequencyCountReached(final int position) {
        mSpreadHelper.addAdsForNonSpecificPages(mSpreadList, position);
        mPageChangedCount = 0;
        printSpreadList();
        notifyDataSetChanged();
    }

    /**
     * Removes frequency interstitials from the spread list, relative to the current position.
     */
    protected void hideInterstitialFrequencyAds(final int currentPosition) {
        // Notifies the pager only when SpreadHelper reports that it removed something.
        final boolean updated = mSpreadHelper.removeAdsForNonSpecificPages(mSpreadList, currentPosition);
        printSpreadList();
        if (updated) {
            notifyDataSetChanged();
        }
    }

    public void removeSpread(final Spread spread) {
        // Delegates the removal to SpreadHelper and notifies the pager only when the list actually
        // changed.
        final boolean updated = mSpreadHelper.removeSpread(mSpreadList, spread);
        printSpreadList();
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Logs every spread. In debug builds, spreads that are equal by equals/hashCode throw a
     * RuntimeException, so duplicates show up at once.
     */
    private void printSpreadList() {
        for (int i = 0; i < mSpreadList.size(); i++) {
            final Spread spread = mSpreadList.get(i);
            L.v(TAG, "Spread " + i + " " + spread.type + " " + spread.pages.leftPage + ", " + spread.pages.rightPage + " id=" + spread.getId());
        }
        if (Application.isDebug()) {
            final Set<Spread> setToReturn = new HashSet<Spread>();
            final Set<Spread> set1 = new HashSet<Spread>();
            final Iterator<Spread> iterator = mSpreadList.iterator();
            while (iterator.hasNext()) {
                final Spread spread = iterator.next();
                if (!set1.add(spread)) {
                    setToReturn.add(spread);
                }
            }
            if(setToReturn.size() > 0){
                throw new RuntimeException("Found duplicates in spread list.");
            }
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // For an interstitial, the ad provider gets the first chance to supply a fragment from the
        // spread id and left page. If it returns null, a local InterstitialDetailFragment is
        // built.
        L.d(TAG, "Getting item for position " + position);
        final Spread spread = mSpreadList.get(position);
        Fragment pageDetailFragment;
        if ("interstitial".equals(spread.type)) {
            pageDetailFragment = mAdProvider.getAdFragment(spread.getId(), spread.pages.leftPage);
            if (pageDetailFragment == null) {
                pageDetailFragment = getInterstitialDetailFragment(spread);
            }
        }
        else {
            pageDetailFragment = getPageDetailFragment(spread);
        }
        return pageDetailFragment;
    }

    @Override
    public long getItemId(final int position) {
        // The id comes from Spread.hashCode, while getItemPosition matches fragments by
        // Spread.getId.
        final Spread spread = mSpreadList.get(position);
        return spread.hashCode();
    }

    @Override
    public int getItemPosition(final Object object) {
        // Returning the spread's current index keeps a SpreadFragment attached when interstitials
        // shift the indexes. POSITION_NONE, for an unknown object or a spread no longer in the
        // list, tells the pager to drop that fragment.
        final int positionInSpreadList;
        if (object instanceof SpreadFragment) {
            final SpreadFragment spreadFragment = (SpreadFragment) object;
            final int id = spreadFragment.getItemId();
            positionInSpreadList = getPositionInSpreadList(id);
        }
        else {
            L.d(TAG, "Fragment " + object + " is gone!");
            positionInSpreadList = POSITION_NONE;
        }
        return positionInSpreadList;
    }

    private int getPositionInSpreadList(final int id) {
        // Linear scan that takes the first spread whose getId equals the fragment's id, or
        // POSITION_NONE if none does.
        int positionInSpreadList = PagePagerAdapter.POSITION_NONE;
        for (int i = 0; i < mSpreadList.size(); i++) {
            final Spread spread = mSpreadList.get(i);
            if (id == spread.getId()) {
                positionInSpreadList = i;
                break;
            }
        }
        return positionInSpreadList;
    }

    public Spread getSpreadForPosition(final int position) {
        return mSpreadList.get(position);
    }

    /**
     * Gets the position of the spread matching the saved spread, or 0 if none matches.
     */
    public int getPositionForSpread(final Spread savedSpread) {
        // The first pass matches type plus the saved left page against either page, so a saved
        // spread (4,5) finds (3,4). Any two spreads with negative left pages also match each
        // other.
        printSpreadList();
        // First look for pages as a match
        for (int i = 0; i < mSpreadList.size(); i++) {
            final Spread spread = mSpreadList.get(i);
            if (spread.type.equals(savedSpread.type)
                    && (spread.pages.leftPage == savedSpread.pages.leftPage || spread.pages.rightPage == savedSpread.pages.leftPage || (spread.pages.leftPage < 0 && savedSpread.pages.leftPage < 0))) {
                return i;
            }
        }
        // Is it possible the size of the spread has changed (w/h classes)
        // so between orientation changes the page has changed from
        // being shown left and right and now vice versa
        for (int i = 0; i < mSpreadList.size(); i++) {
            // The second pass catches a saved spread whose right page now leads a spread. If both
            // passes fail, the pager falls back to position 0.
            final Spread spread = mSpreadList.get(i);
            if (spread.type.equals(savedSpread.type) && spread.pages.leftPage == savedSpread.pages.rightPage) {
                return i;
            }
        }
        return 0;
    }

    private int getAdapterSize() {
        // Guards against a null list so that getCount returns 0 instead of throwing.
        return mSpreadList == null ? 0 : mSpreadList.size();
    }

    @Override
    public int getCount() {
        return getAdapterSize();
    }

    protected Fragment getInterstitialDetailFragment(final Spread spread) {
        final String folderId = mCatalog.getFolderId();
        final Integer catalogId = mCatalog.getCatalog();
        // A page-specific interstitial passes its left page to the ad lookup, while a frequency
        // interstitial passes null.
        final Ad ad = Ad.getNextInterstitialToShow(mDatabaseHelper, folderId, catalogId, Application.getAppContext(), spread.pages.leftPage > 0 ? spread.pages.leftPage : null, true);
        return InterstitialDetailFragment.newInstance(spread.getId(), ad, mCatalog);
    }

    protected Fragment getPageDetailFragment(final Spread spread) {
        return PageDetailFragment.newInstance(mCatalog, spread);
    }

    public void saveInterstitialState(final Bundle outState) {
        // Stores the pager state under "adapterState", then saves each frequency interstitial with
        // the last positive page of the spread before it, preferring the right page. A previous
        // spread (6,7) gives 7, and (6,0) gives 6. Interstitials with no positive page before them
        // are not saved.
        final Parcelable adapterState = saveState();
        outState.putParcelable("adapterState", adapterState);
        final ArrayList<Bundle> interstitials = new ArrayList<Bundle>();
        for (int i = 0; i < mSpreadList.size(); i++) {
            final Spread spread = mSpreadList.get(i);
            if (mSpreadHelper.isFrequencyInterstitial(spread)) {
                final Bundle interstitial = new Bundle();
                int interstitialAfterPage = -1;
                final Spread spreadBeforeInterstitial = mSpreadList.get(i - 1);
                if (spreadBeforeInterstitial.pages.rightPage > 0) {
                    interstitialAfterPage = spreadBeforeInterstitial.pages.rightPage;
                }
                else if (spreadBeforeInterstitial.pages.leftPage > 0) {
                    interstitialAfterPage = spreadBeforeInterstitial.pages.leftPage;
                }
                if (interstitialAfterPage > 0) {
                    interstitial.putInt("afterPage", interstitialAfterPage);
                    interstitial.putParcelable("spread", spread);
                    L.d(TAG, "Saving interstitial " + spread + " after page " + interstitialAfterPage);
                    interstitials.add(interstitial);
                }
            }
        }
        outState.putParcelableArrayList("frequencyInterstitials", interstitials);
        // Saves the count under the key that the constructor reads back, with 3 as the default
        // when the key is missing.
        outState.putInt("frequencyInterstitialPageChangedCount", mPageChangedCount);
    }

    public void setSearchResult(final ArchiveSearchResultSet searchResult) {
        final List<SearchResult> searchResults;
        if (searchResult != null) {
            searchResults = searchResult.getSearchResults();
        }
        else {
            searchResults = null;
        }
        // Rebuilding replaces the list, so any inserted frequency interstitials are gone
        // afterwards. Null results also re-run initInterstitialFrequency.
        mSpreadList = mSpreadHelper.buildSpreadList(searchResults);
        if (searchResults == null) {
            /** Not in search result mode **/
            initInterstitialFrequency();
        }
        notifyDataSetChanged();
    }

    /**
     * Unloads the ad provider that this adapter and its SpreadHelper share.
     */
    public void destroy() {
        /** Unload the ad provider **/
        mAdProvider.unload();
    }
}
