/*
 * Holds the reading state for one catalog in the spread viewer: the catalog, the current page, its
 * sections and the last flip direction. It also decides whether one or two pages are shown.
 * onIntent sets the state up from intent extras or saved state, and the sections load on a
 * background thread and are applied on the main thread. Flips go through onPageFlip: the ads
 * handler may take the flip, otherwise the page moves by one or two, and then the search and zone
 * handlers and the activity are notified. Two-page spreads start on an even page, and onDestroy
 * releases the context, activity and handlers.
 */
package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.listener.helpers.Geometry;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.view.AbstractSpreadView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SpreadModel implements Model {

    private static final String TAG = SpreadModel.class.toString();

    private Context context;
    private SearchHandler searchHandler;
    private ZoneHandler zoneHandler;
    private AdvertisementHandler adsHandler;

    private final List<Section> sections = new ArrayList<>();
    private CatalogID catalogID;
    /**
     * The 1-based current page; when two pages are shown this is the left, even-numbered page.
     */
    private int page;
    private SpreadActivity spreadActivity;
    private Direction lastDirection = Direction.NONE;
    private Navigation lastNavigation = Navigation.None;

    /**
     * -1 means no page is remembered; otherwise it holds an odd page that was shown alone, to
     * return to later.
     */
    private int lastPageInPortrait = -1;
    /**
     * Time in milliseconds of the last flip; it starts at 0, so the first flip is never throttled.
     */
    private long lastPageFlip = 0;

    public SpreadModel(SpreadActivity spreadActivity) {
        this.spreadActivity = spreadActivity;
        this.context = spreadActivity.getApplicationContext();
        searchHandler = new SearchHandler(spreadActivity, this);
        adsHandler = new AdvertisementHandler(context, this);
        zoneHandler = new ZoneHandler(context, this);
    }

    public int getPage() {
        return page;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Remembers an odd page shown alone, because a two-page layout moves an odd page back to
        // the even page before it. For example, page 5 would become the spread 4–5.
        if (showingOnePage() && getCurrentPageNumber() % 2 != 0) {
            lastPageInPortrait = getCurrentPageNumber();
        }
        outState.putInt("com.velrotor.reader.page_watched_in_portrait", lastPageInPortrait);
        outState.putSerializable("com.velrotor.reader.catalog", catalogID);

        // The saved page is worked out from the view's current matrix, not taken from the page
        // field.
        saveShownPage(outState);
        searchHandler.onSaveInstanceState(outState);
        zoneHandler.onSaveInstanceState(outState);
        adsHandler.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        context = null;
        spreadActivity = null;
        catalogID = null;
        sections.clear();
        searchHandler.onDestroy();
        searchHandler = null;
        zoneHandler.onDestroy();
        zoneHandler = null;
        adsHandler.onDestroy();
        adsHandler = null;
    }

    @Override
    public void onIntent(Intent intent, Bundle savedInstanceState) {
        lastPageInPortrait = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.page_watched_in_portrait", -1);
        catalogID = getCatalogIDFromIntent(intent, savedInstanceState);
        if (context.getResources().getBoolean(R.bool.debug)) {
            L.d(TAG, context.getString(R.string.log_debug_catalog_loaded, catalogID));
        }

        // The page is set before any sections are known, so the one-or-two-page checks first run
        // without section boundaries.
        page = getPageToOpen(intent, savedInstanceState);

        if (savedInstanceState != null) {
            lastDirection = Direction.valueOf(savedInstanceState.getString("lastDirection", lastDirection.name()));
        }

        // Sections come from the database off the main thread; the runnable reapplies the page
        // once they arrive.
        new Thread(new GetSectionsFromDatabase(this, page)).start();

        searchHandler.onIntent(intent, savedInstanceState);
        zoneHandler.onIntent(intent, savedInstanceState);
        adsHandler.onIntent(intent, savedInstanceState);
    }

    @Override
    public boolean onPageFlip(Direction direction) {
        // Throttle example: with a minimum of 500 ms and the last flip at t = 1000, a flip at t =
        // 1300 is ignored because 1000 > 800, while a flip at t = 1600 goes through.
        int minTimeBetweenPageShift = context.getResources().getInteger(R.integer.minimum_time_between_page_shift);
        // Ignore flips that follow the previous one too quickly
        if (lastPageFlip > System.currentTimeMillis() - minTimeBetweenPageShift) {
            return false;
        }
        // Read before the ads handler handles the flip, because that call may change whether an ad
        // is showing.
        boolean isShowingAd = adsHandler.isShowingAd();
        // When the ads handler takes the flip, the page number stays unchanged but the handlers
        // and activity are still notified below.
        boolean success = adsHandler.onPageFlip(direction);
        if (!success) {
            switch (direction) {
                case NEXT:
                    success = setCurrentPageNumber(getNextPageNumber(), isShowingAd);
                    break;
                case PREVIOUS:
                    success = setCurrentPageNumber(getPreviousPageNumber(), isShowingAd);
                    break;
                // NONE counts as success without moving, so the flip below just redraws.
                case NONE:
                    success = true;
                    break;
                default:
                    success = false;
                    break;
            }
        }
        // Only successful flips update the throttle timestamp and reach the handlers and activity.
        if (success) {
            pageFlip(direction);
        }
        return success;
    }

    private CatalogID getCatalogIDFromIntent(Intent intent, Bundle savedInstanceState) {
        CatalogID catalogID = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.catalog");
        if (catalogID == null) {
            // The catalog is required, because nearly every other method dereferences it.
            throw new IllegalArgumentException("CatalogID is null, this must never happen");
        }
        return catalogID;
    }

    private static class GetSectionsFromDatabase implements Runnable {
        /**
         * A soft reference, so the pending load does not keep the model strongly reachable.
         */
        private final SoftReference<SpreadModel> spreadModelSoftReference;
        private final int pageNumber;

        public GetSectionsFromDatabase(SpreadModel spreadModel, int pageNumber) {
            spreadModelSoftReference = new SoftReference<SpreadModel>(spreadModel);
            this.pageNumber = pageNumber;
        }

        @Override
        public void run() {
            SpreadModel spreadModel = spreadModelSoftReference.get();
            if (spreadModel != null)  {
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(spreadModel.context);
                // Runs on the background thread; the result is copied into a new list before being
                // handed to the main thread.
                final List<Section> loadedSections = new ArrayList<>(databaseHelper.getSections(spreadModel.catalogID));
                // Posted to the main looper so the sections list and page are changed only on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SpreadModel model = spreadModelSoftReference.get();
                        // onDestroy sets catalogID to null, so results that arrive after it are
                        // dropped.
                        if (model != null && model.catalogID != null) {
                            model.sections.addAll(loadedSections);
                            // Applied again now that sections are known, because section
                            // boundaries can force a single page or shift an odd page to the even
                            // one.
                            model.setCurrentPageNumber(pageNumber);
                        }
                    }
                });
            }
        }
    }

    public boolean inFirstPage() {
        return 1 == page;
    }

    public boolean isLastPage() {
        // In a two-page spread the page field is the left page, so this is true only when the
        // final page is the left or single page.
        return page == catalogID.getPages();
    }

    public SearchHandler getSearchHandler() {
        return searchHandler;
    }

    public SearchResultSet getSearchResultSet() {
        return searchHandler != null ? searchHandler.getSearchResults() : null;
    }

    public ZoneHandler getZoneHandler() {
        return zoneHandler;
    }

    public AdvertisementHandler getAdsHandler() {
        return adsHandler;
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public Direction getLastDirection() {
        return lastDirection;
    }

    public Navigation getLastNavigation() {
        return lastNavigation;
    }

    public void setLastNavigation(Navigation lastNavigation) {
        this.lastNavigation = lastNavigation;
    }

    public int getWidth() {
        // Returns 0 while no catalog is set, unlike getHeight.
        return (catalogID != null) ? catalogID.getWidth(context) : 0;
    }

    public int getHeight() {
        return catalogID.getHeight(context);
    }

    /**
     * This method will find out if the page number passed as argument is the first
     * in some section, and if it is it will return true, and otherwise false
     *
     * @param pageNumber The page number to check if first in section
     * @return The result of the check, see desc.
     */
    public boolean isFirstPageInSection(int pageNumber) {
        for (Section section : sections) {
            if (pageNumber == section.getFirst()) {
                return true;
            }
        }
        return false;
    }

    public int getNumberOfPagesToShow() {
        return showingOnePage() ? 1 : 2;
    }

    public boolean showingOnePage() {
        return showingOnePage(page);
    }

    /**
     * Checks the layout of the neighbouring page in the given direction; NONE checks the current
     * page.
     */
    public boolean showingOnePage(Direction direction) {
        int tempPage = page;
        switch (direction) {
            case NEXT:
                tempPage++;
                break;
            case PREVIOUS:
                tempPage--;
                break;
        }
        return showingOnePage(tempPage);
    }

    /**
     * Order of precedence: title disabled, then ad time, give an empty string; then the issue
     * title if configured; then a dated title; then plain page numbers. For example, the two-page
     * plain form for page 4 of 20 formats 4, 5 and 20.
     */
    public String getPageTitle() {
        if (context == null) {
            return "";
        }
        Resources resources = context.getResources();
        boolean showSpreadTitle = resources.getBoolean(R.bool.show_page_numbering_in_spread_view);
        boolean showDateInTitle = resources.getBoolean(R.bool.show_date_in_spread_view);
        if (showSpreadTitle) {
            if (adsHandler.isItTimeToShowAd()) {
                return resources.getString(R.string.empty);
            }
            if (context.getResources().getBoolean(R.bool.use_issue_number_in_spreadview)) {
                return catalogID.getTitle();
            }
            if (showDateInTitle) {
                String dateFormat = resources.getString(R.string.spread_title_date_format);
                // The published value is converted from YYYYMMDD into the date format resource.
                String catalogDate = DateHelper.convertYYYYMMDD2Format(catalogID.getPublished(), dateFormat);
                if (showingOnePage()) {
                    return resources.getString(R.string.spread_title_with_date, catalogDate, page, catalogID.getPages());
                }
                return resources.getString(R.string.spread_title_two_pages_with_date, catalogDate, page, page + 1, catalogID.getPages());
            }

            if (showingOnePage()) {
                return resources.getString(R.string.spread_title, page, catalogID.getPages());
            } else {
                return resources.getString(R.string.spread_title_two_pages, page, page + 1, catalogID.getPages());
            }
        } else {
            return resources.getString(R.string.empty);
        }
    }

    public boolean setCurrentPageNumber(int newPage) {
        return setCurrentPageNumber(newPage, false);
    }

    /**
     * An odd page in a two-page layout moves to the even page before it, but the direction comes
     * from the requested page. From 4, asking for 7 stores 6 and records NEXT. A page outside 1 to
     * the page count restores the old page and returns false. A change ignored during an ad still
     * returns true.
     */
    public boolean setCurrentPageNumber(int newPage, boolean isShowingAd) {
        boolean success = true;
        int oldPage = page;
        if (!ignorePageChange(isShowingAd, newPage, oldPage)) {
            page = newPage;
            if (!showingOnePage(newPage) && newPage % 2 == 1) {
                page--;
            }
            Direction newDirection = getDirection(newPage, oldPage);
            if (newDirection != null && newDirection != Direction.NONE) {
                lastDirection = newDirection;
            } else if (newDirection == null) {
                page = oldPage;
                success = false;
            }
        }
        return success;
    }

    /**
     * While an ad shows, only moves in the last direction are allowed. An out-of-range page gives
     * null, which never equals lastDirection, so it is ignored as well.
     */
    private boolean ignorePageChange(boolean isShowingAd, int newPage, int oldPage) {
        return isShowingAd && getDirection(newPage, oldPage) != lastDirection;
    }

    /**
     * Null signals a page outside 1 to the page count; NONE means the same page.
     */
    private Direction getDirection(int newPage, int oldPage) {
        if (1 <= newPage && newPage <= catalogID.getPages()) {
            return oldPage > newPage ? Direction.PREVIOUS : oldPage < newPage ? Direction.NEXT : Direction.NONE;
        }
        return null;
    }

    public final int getCurrentPageNumber() {
        return page;
    }

    /**
     * Returns to a remembered odd page only when one page is shown. The memory is also cleared
     * when a single page is requested and no ad is due.
     */
    public void restoreLastPageInPortrait(boolean singlePage) {
        if (lastPageInPortrait != -1 && showingOnePage()) {
            setCurrentPageNumber(lastPageInPortrait);
            lastPageInPortrait = -1;
        }
        if (singlePage && !adsHandler.isItTimeToShowAd()) {
            lastPageInPortrait = -1;
        }
    }

    public boolean goToPage(int page) {
        setLastNavigation(Navigation.Pages);
        // lastDirection is never NONE after any successful move, so going to the current page then
        // returns true and flips in the previous direction. On a fresh model it returns false.
        if (setCurrentPageNumber(page) && lastDirection != Direction.NONE) {
            pageFlip(lastDirection);
            return true;
        }
        return false;
    }

    /**
     * Redraws and notifies the handlers without changing the page.
     */
    public boolean goToPage() {
        pageFlip(Direction.NONE);
        return true;
    }

    private void pageFlip(Direction direction) {
        searchHandler.onPageFlip(direction);
        zoneHandler.onPageFlip(direction);
        if (direction != Direction.NONE) {
            lastDirection = direction;
        }
        lastPageFlip = System.currentTimeMillis();
        // Called last, after the handlers, the direction and the timestamp are updated.
        spreadActivity.flip(direction);
    }

    private int getPageToOpen(Intent intent, Bundle savedInstanceState) {
        int page = ActivityUtility.get(intent, savedInstanceState, "com.velrotor.reader.page", -1);
        if (page == -1) {
            // Falls back to the catalog's page bookmark when neither the intent nor saved state
            // gives a page; results below 1 become 1.
            page = catalogID.getBookmark(CatalogID.Bookmark.Page);
        }
        return (page < 1) ? 1 : page;
    }

    private void saveShownPage(Bundle outState) {
        AbstractSpreadView spreadView = spreadActivity.getSpreadView();
        Geometry geometry = spreadActivity.getMultiTouchListener();
        // Works on a copy of the view's matrix, so the calculation leaves the view's own matrix
        // untouched.
        Matrix imageMatrix = new Matrix(spreadView.getImageMatrix());
        int currentPageNumber = GestureHelper.calculateShownPages(spreadView, imageMatrix, this, geometry);
        outState.putInt("com.velrotor.reader.page", currentPageNumber);
        outState.putString("lastDirection", lastDirection.name());
    }

    private boolean showingOnePage(int tempPage) {
        // Any one condition forces a single page, so two pages need landscape, a known catalog and
        // activity, and a page that is neither a catalog end nor a section start.
        return cannotDetermineNumberOfPages()
                || !spreadActivity.inLandscape()
                || isCatalogEnds(tempPage)
                || isFirstPageInSection(tempPage)
                || showLastSectionPageAlone(tempPage)
                || isPageWidthBiggerThenHeight()
                || isArchive();
    }

    private boolean isPageWidthBiggerThenHeight() {
        // Uses the catalog's own width and height, not the context-based sizes returned by
        // getWidth and getHeight.
        return catalogID.getWidth() > catalogID.getHeight();
    }

    private boolean cannotDetermineNumberOfPages() {
        return catalogID == null || spreadActivity == null;
    }

    private boolean isCatalogEnds(int page) {
        return page == 1 || page == catalogID.getPages();
    }

    private boolean isArchive() {
        // Archives show a single page except on screens classed as big.
        return catalogID.isArchive() && !Screen.isBigScreen();
    }

    /**
     * An even page that ends a section, or the catalog, stands alone. For example, page 10 ending
     * a section that spans pages 2 to 10. With no sections loaded this returns false.
     */
    private boolean showLastSectionPageAlone(int page) {
        for (Section section : sections) {
            if ((section.getLast() == page || catalogID.getPages() == page) && page % 2 == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Steps back one page, and one more if that page would sit in a spread, so the result lands on
     * a spread's left page. For example, from 6 it goes to 5 if 5 is shown alone, otherwise to 4.
     */
    private int getPreviousPageNumber() {
        int temporaryPage = getCurrentPageNumber() - 1;
        if (!showingOnePage(temporaryPage)) {
            temporaryPage--;
        }
        return temporaryPage;
    }

    private int getNextPageNumber() {
        int temporaryPage = getCurrentPageNumber() + 1;
        // The step depends on the current page's layout, not the target's. For example, from a
        // spread at 4 it goes to 6, and from page 1 shown alone it goes to 2.
        if (!showingOnePage(page)) {
            temporaryPage++;
        }
        return temporaryPage;
    }

    public static Intent putExtra(Intent intent, CatalogID catalogID, int page, SearchResultSet searchResultSet, String articleRefId) {
        intent.putExtra("com.velrotor.reader.catalog", catalogID);

        int tempPage = page;
        // Page numbers below 1 are stored as -1, so getPageToOpen falls back to the bookmark.
        if (tempPage < 1) {
            tempPage = -1;
        }
        intent.putExtra("com.velrotor.reader.page", tempPage);
        intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet);
        intent.putExtra("com.velrotor.reader.article_refid", articleRefId);
        return intent;
    }
}
