/*
 * Reports reader usage to Google Analytics through the shared EasyTracker singleton, turning
 * reading, search, URL, ad, feed, sharing, bookmark and download requests into page views or
 * events. One static TrackingInterface instance is created lazily by getInstance, which reruns
 * setupTracker on every call to set the context, write session-scoped custom variables 1 and 2,
 * and start a new session. Each page view or event first writes variable 1, then variable 3
 * (publication title) and variable 4 (orientation) at page scope when they have values.
 * forceNewInstance stops the current session and may put in place the do-nothing proxy from
 * TrackingInterface, so later getInstance calls return that proxy instead.
 */
package com.velrotor.reader.utilities.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;

/*
 * The Google Analytics interface for tracking purposes.
 */
public class GoogleAnalyticsTracker extends AbstractTracker {

    private final static String TAG = GoogleAnalyticsTracker.class.toString();
    /**
     * Shared singleton that may hold either this class or AnalyticsTrackerProxy, depending on the
     * last forceNewInstance outcome.
     */
    private static TrackingInterface tracker = null;
    private final Context context;
    /**
     * Placeholder Activity handed to EasyTracker start and stop calls; the activity arguments of
     * the track methods are not used. It is null between a stop and the next first start.
     */
    private Activity trackObject;
    /**
     * Landscape or portrait label from updateOrientation; while still null, setOrientation skips
     * variable 4.
     */
    private String orientation;

    private GoogleAnalyticsTracker(Context context) {
        final EasyTracker easyTracker = EasyTracker.getTracker();
        easyTracker.setContext(context);

        this.context = context;
        // Created up front so the first trackActivityStart has an object to report on.
        trackObject = new Activity();
    }

    public static TrackingInterface getInstance(Context context) {
        if (tracker == null) {
            tracker = new GoogleAnalyticsTracker(context);
        }

        // Runs on every call, not only on creation, so each getInstance sets the given context and
        // starts a new session.
        tracker.setupTracker(context);
        return tracker;
    }

    @Override
    public void setupTracker(Context context) {
        if (tracker == null) {
            forceNewInstance(context);
        }
        tracker.setContext(context);
        // Index 1 at session scope (Scope.Session.value is 2). Index 2 joins package name and
        // versionName with a space, e.g. "x.y" and "1.0" give "x.y 1.0".
        tracker.setCustomVariable(1, context.getString(R.string.ga_reader_name), context.getString(R.string.ga_reader_label), TrackingInterface.Scope.Session.value);
        try {
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            tracker.setCustomVariable(2, context.getString(R.string.custom_application), context.getPackageName() + " " + versionName, TrackingInterface.Scope.Session.value);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup only skips variable 2; the session below still starts.
            L.e(TAG, context.getString(R.string.log_error_analytics_package_manager_not_found), e);
        }
        tracker.startSession();
    }

    @Override
    public void forceNewInstance(Context context) {
        if (tracker != null) {
            // The running session is stopped before the reference is dropped, so the old instance
            // does not leave a session open.
            tracker.stopSession();
            // Remove this instance so the correct is created next.
            tracker = null;
        }

        final String googleAnalyticsAPIID = context.getString(R.string.ga_api_key);
        if (context.getResources().getBoolean(R.bool.debug)) {
            L.d(TAG, context.getString(R.string.log_debug_google_analytics_api_id, googleAnalyticsAPIID));
        }

        // Defaults to true when the preference is absent, so tracking stays on unless false is
        // stored.
        final boolean optIn = ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.google_analytics_opt_out", true);
        // A null or empty API key also selects the proxy, whatever the preference says.
        if (optIn && googleAnalyticsAPIID != null && googleAnalyticsAPIID.length() > 0) {
            tracker = getInstance(context);
        } else {
            tracker = TrackingInterface.AnalyticsTrackerProxy.newInstance(null);
        }
        if (context.getResources().getBoolean(R.bool.debug)) {
            L.d(TAG, context.getString(R.string.log_debug_google_analytics_instance, tracker.getClass()));
        }
        // On the proxy this call does nothing.
        tracker.startSession();
    }

    @Override
    public void setContext(Context context) {
        // The session-scoped reader variable is written again before EasyTracker switches to the
        // new context.
        setCustomReaderVariable();
        EasyTracker.getTracker().setContext(context);
    }

    @Override
    public void trackActivityStart(Activity activity, boolean firstInstance) {
        updateOrientation();
        // True begins a visit on trackObject, recreating it if a previous stop cleared it. False
        // ends the current visit and clears it, so the next true call starts with a fresh object.
        if (firstInstance) {
            if (trackObject == null) {
                trackObject = new Activity();
            }
            setCustomReaderVariable();
            setOrientation();
            EasyTracker.getTracker().trackActivityStart(trackObject);
        } else {
            EasyTracker.getTracker().trackActivityStop(trackObject);
            trackObject = null;
        }
    }

    @Override
    public void trackActivityStop(Activity activity, boolean lastInstance) {
        // Stops only while a visit is open; after a false-flag trackActivityStart has already
        // stopped and cleared it, this sends nothing.
        if (lastInstance && trackObject != null) {
            EasyTracker.getTracker().trackActivityStop(trackObject);
            trackObject = null;
        }
    }

    @Override
    public void setCustomVariable(int index, String name, String value, int scope) {
        // Passed through unchanged; callers supply index and scope, such as Scope values 1 to 3.
        EasyTracker.getTracker().setCustomerVar(index, name, value, scope);
    }

    @Override
    public void userLoginChanged() {
        // Ignored
    }

    @Override
    public void stopSession() {
        EasyTracker.getTracker().stopSession();
    }

    @Override
    public void appStarted() {
        // Ignored
    }

    @Override
    public void appClosed() {
        // Ignored
    }

    @Override
    public void startSession() {
        EasyTracker.getTracker().startNewSession();
    }

    @Override
    public void trackReading(CatalogID catalogID, Section section, int pageNumber, Navigation direction, DisplayMetrics metrics) {
        updateOrientation();
        // Page path formatted from customer, catalog and page number; section, direction and
        // metrics are not used.
        final String page = context.getString(R.string.ga_customer_url, catalogID.getCustomer(), catalogID.getCatalog(), pageNumber);
        trackPage(getPublicationTitle(catalogID), page);
    }

    @Override
    public void trackReading(Article article, Section section, long starttime, DisplayMetrics metrics) {
        updateOrientation();
        final String category = getCategory(article.getCatalogID(), TrackingInterface.Type.Article);
        final String action = context.getString(R.string.ga_reader_article_page_action, article.getPage()); // Page
        // starttime is cast to int for the event value; long values outside int range wrap.
        trackEvent(category, action, article.getTitle(), (int) starttime, getPublicationTitle(article.getCatalogID()));
    }

    @Override
    public void trackSearch(CatalogID catalogID, String text, TrackingInterface.Action action, int resultCount) {
        final String category = getCategory(catalogID, TrackingInterface.Type.Search);
        final String value = text;
        // The search text becomes the event label and the result count the event value.
        trackEvent(category, action.getText(), value, resultCount, getPublicationTitle(catalogID));
    }

    @Override
    public void trackUrl(CatalogID catalogID, String url, TrackingInterface.Type type, TrackingInterface.Action action) {
        final String category = getCategory(catalogID, type);
        // URL events always carry value 0.
        trackEvent(category, action.getText(), url, 0, getPublicationTitle(catalogID));
    }

    @Override
    public void trackAd(CatalogID catalogID, Ad ad, TrackingInterface.Type type, TrackingInterface.Action action) {
        final String category = getCategory(catalogID, type);
        trackEvent(category, action.getText(), ad.getTracking(), 0, getPublicationTitle(catalogID));
    }

    @Override
    public void trackFeed(RSSListItem item, TrackingInterface.Type type, TrackingInterface.Action action, int resultCount) {
        if (item != null) {
            // Feeds have no catalog, so the category comes from the prefix path in getCategory. A
            // null action gives empty action text, and a null item records nothing.
            final String category = getCategory(null, type);
            trackEvent(category, (action != null ? action.getText() : context.getString(R.string.empty)), item.getTitle(), resultCount, null);
        }
    }


    @Override
    public void trackSharing(Article article, TrackingInterface.Action action) {
        track(article, action, TrackingInterface.Type.SharingArticle);
    }

    @Override
    public void trackBookmark(Article article, TrackingInterface.Action action) {
        track(article, action, TrackingInterface.Type.BookmarkArticle);
    }

    @Override
    public void trackBuyAttempt(String productID) {
        // Ignored
    }


    @Override
    public void trackDownload(CatalogID catalogID, String subcategory) {
        final String category = getCategory(catalogID, TrackingInterface.Type.Download);
        // A null subcategory is replaced by the unknown-reason string.
        final String action = subcategory != null ? subcategory : context.getString(R.string.ga_reason_unknown);
        trackEvent(category, action, catalogID.getPublished(), 0, getPublicationTitle(catalogID));
    }

    @Override
    public void trackArchive() {
        // Ignored
    }


    @Override
    public boolean postTrackEvents() {
        // Returns true without posting anything itself.
        return true;
    }

    /**
     * With a catalog, the category is formatted from customer, catalog and type text. Without one,
     * the prefix comes from the main_prefix resource, then StringHelper.getCustomerPrefix when
     * that is empty, then the empty string if it is still null.
     */
    private String getCategory(final CatalogID catalogID, TrackingInterface.Type type) {
        String category;
        if (catalogID != null) {
            category = context.getString(R.string.ga_customer_event, catalogID.getCustomer(), catalogID.getCatalog(), type.getText());
        } else {
            String customer = context.getString(R.string.main_prefix);
            if (customer == null || customer.length() == 0) {
                customer = StringHelper.getCustomerPrefix();
            }
            if (customer == null) {
                customer = context.getString(R.string.empty);
            }
            category = context.getString(R.string.ga_limited_event, customer, type.getText());
        }
        return category;
    }

    private String getPublicationTitle(CatalogID catalogID) {
        // Uses the title, or the published value when the title is empty. A null catalog yields
        // null, which setPublicationTitle then skips.
        String publicationTitle = null;
        if (catalogID != null) {
            publicationTitle = catalogID.getTitle();
            if (publicationTitle == null || publicationTitle.length() == 0) {
                publicationTitle = catalogID.getPublished();
            }
        }
        return publicationTitle;
    }

    private void trackPage(String publicationTitle, String page) {
        // Custom variables are written before the hit so that they go out with it.
        setCustomReaderVariable();
        setPublicationTitle(publicationTitle);
        setOrientation();
        EasyTracker.getTracker().trackPageView(page);
    }

    private void trackEvent(String category, String name, String value, int count, String publicationTitle) {
        // Same order as trackPage: variable 1, then the title, then orientation, then the event.
        setCustomReaderVariable();
        setPublicationTitle(publicationTitle);
        setOrientation();
        EasyTracker.getTracker().trackEvent(category, name, value, count);
    }

    private void track(Article article, TrackingInterface.Action action, TrackingInterface.Type type) {
        final String category = getCategory(article.getCatalogID(), type);
        // Sharing and bookmark events both build their label from the sharing format with the
        // article title.
        final String name = context.getString(R.string.ga_reader_sharing_label, article.getTitle());
        trackEvent(category, action.getText(), name, 0, getPublicationTitle(article.getCatalogID()));
    }

    private void setCustomReaderVariable() {
        setCustomVariable(1, context.getString(R.string.ga_reader_name), context.getString(R.string.ga_reader_label), TrackingInterface.Scope.Session.value);

    }

    private void setPublicationTitle(String title) {
        if (title != null && title.length() > 0) {
            // A null or empty title writes nothing to index 3.
            setCustomVariable(3, context.getString(R.string.ga_reader_publication_title), title, TrackingInterface.Scope.Page.value);
        }
    }

    private void setOrientation() {
        // Sets the orientation if set.
        if (orientation != null) {
            // Index 4 at page scope; it carries whatever updateOrientation last stored.
            setCustomVariable(4, context.getString(R.string.ga_reader_orientation), orientation, TrackingInterface.Scope.Page.value);
        }
    }

    private void updateOrientation() {
        // Reads Screen.isInLandscape at call time. Only activity starts and reading calls refresh
        // it, so other events send the last value read.
        orientation = Screen.isInLandscape() ? context.getString(R.string.landscape) : context.getString(R.string.portrait);
    }
}
