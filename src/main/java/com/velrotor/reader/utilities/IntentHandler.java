/*
 * Turns incoming intents and deep-link URIs into navigation targets and acts on them. handleIntent
 * parses the URI and extras into instance fields that describe a target: catalog number, date,
 * page, article reference, view name, search terms and voucher. Later calls such as
 * handleUriTarget, getActivity and getVoucher read those fields, so an intent must be parsed
 * before its target is used, and handleUriTarget clears its part afterwards. handleAction instead
 * takes an Edition or Provisional from the extras and opens a structure, a provisional, a kiosk or
 * another app. Work done on other threads reports back through the activity's handler.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.model.Bias;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IntentHandler {

    private static final String TAG = IntentHandler.class.toString();

    /**
     * The same keys are read from URI query strings and from intent extras.
     */
    private static final String URI_HOST_OPEN = "open";
    private static final String URI_HOST_SEARCH = "search";
    private static final String URI_HOST_VIEW = "view";
    private static final String URI_HOST_ARGUMENT = "argument";
    private static final String URI_TARGET_DATE = "date";
    private static final String URI_TARGET_DATE_TO = "date_to";
    private static final String URI_TARGET_DATE_FROM = "date_from";
    private static final String URI_TARGET_CATALOG = "catalog";
    private static final String URI_TARGET_PAGE = "page";
    private static final String URI_TARGET_NAME = "name";
    private static final String URI_TARGET_ARTICLE_REFID = "article";
    private static final String URI_TARGET_VOUCHER = "voucher";
    private static final String URI_TARGET_QUERY = "query";
    private static final String URI_TARGET_TOAST = "toast";

    /**
     * Marks a catalog number that was not given. handleUriTarget resets the catalog to 0 instead,
     * and its guard treats both values as absent because it tests for values of 0 or less.
     */
    private static final int NO_VALUE = -1;
    private int uriTargetCatalog = NO_VALUE;
    private String uriHostArgument = null;
    private String uriTargetDate = null;
    private String uriTargetPage = null;
    private String uriTargetArticleRefID = null;
    private String uriTargetView = null;
    private String uriTargetVoucher = null;
    private String uriTargetQuery = null;
    private String uriTargetDateFrom = null;
    private String uriTargetDateTo = null;

    /**
     * Each constant carries the text that getAction matches.
     */
    public enum Action {
        OpenStructure("open_structure"),
        OpenProvisional("open_provisional"),
        OpenKiosk("open_kiosk"),
        OpenKioskWithArchive("open_archive_kiosk"),
        OpenApp("open_app");

        final String text;

        Action(String text) {
            this.text = text;
        }
    }

    /**
     * Dispatches on the intent. VIEW intents are parsed in three steps, and each later step
     * overwrites the earlier ones. An intent with a provisional extra loads that provisional and
     * opens it. The custom open action goes through the deprecated extras reader. A null intent
     * does nothing, and any other intent only reaches the final log.
     */
    public void handleIntent(final AbstractServerActivity activity, final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final Uri intentData = intent.getData();

            if (Intent.ACTION_VIEW.equals(action)) { // Deep linking
                // Order matters: the provisional extra sets the date first, the URI then
                // overwrites it, and extras under the argument key override the URI last.
                handleExternalOAuthIntent(intent);
                parseUrl(activity, intentData);
                parseIntent(activity, intent);
            }

            else if (intent.hasExtra("com.velrotor.reader.uri.target.provisional")) {
                final Context context = activity.getApplicationContext();
                // Loading runs on a new thread, so handleIntent returns before the provisional is
                // fetched; failures are reported through the activity's handler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // The customer defaults to the primary prefix and is replaced when the
                            // intent names one.
                            String customer = StringHelper.getPrimaryCustomerPrefix(context);

                            if (intent.hasExtra("com.velrotor.reader.uri.target.customer"))
                                customer = intent.getExtras().getString("com.velrotor.reader.uri.target.customer");

                            // The ID is read as a string extra; a missing or non-numeric value
                            // gives 0.
                            int provisionalID = getExtraInteger(intent, "com.velrotor.reader.uri.target.provisional", 0);

                            Provisional provisional = Provisional.getProvisional(context, customer, provisionalID);

                            OpenProvisional.startCatalogDownload(activity, provisional);

                        } catch (IOException e) {
                            L.d(TAG, context.getString(R.string.log_debug_io_exception_caught));
                            showProvisionalError(activity);
                        } catch (JSONException e) {
                            L.d(TAG, context.getString(R.string.log_error_json_exception, e.getMessage()));
                            showProvisionalError(activity);
                        }
                    }
                }).start();
            } else if ("com.velrotor.reader.open".equals(action)) {
                handleIntentAction(intent);
            }

            // Logs the parsed date, article reference and page; in the provisional branch these
            // hold whatever earlier calls left in the fields.
            L.d(TAG, activity.getString(R.string.log_deeplink_intent
                    , uriTargetDate
                    , uriTargetArticleRefID
                    , uriTargetPage
                    )
            );
        }
    }

    /**
     * Special case, because the provisional might not exist. We need to create
     * the provisional first so we know all required information to open it.
     */
    public void handleAction(final AbstractServerActivity activity, final Action action, Intent intent) {

        // Nothing happens without an activity. The spinner is switched on first, and
        // showProvisionalError switches it off when loading a provisional fails.
        if (activity != null) {

            activity.setSpinnerState(true);

            Bundle extras = intent.getExtras();
            Edition edition = (Edition) extras.get("com.velrotor.reader.model.content.edition");

            // NOTE: We could get a null provisional object from a folder with
            // unpublished catalogs so we get it from the extras.
            Provisional provisional = null;
            if (edition != null) {
                provisional = edition.getProvisional();
            }

            // The edition's provisional wins; the extra is used only when that one is missing.
            if (provisional == null) {
                provisional = (Provisional) extras.get("com.velrotor.reader.provisional");
            }

            if (provisional == null && edition == null) {
                Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            } else {
                // Customer, folder and catalog come from the provisional whenever there is one,
                // else from the edition.
                String customerPrefix;
                if (provisional != null) {
                    customerPrefix = provisional.getCustomer();
                } else {
                    customerPrefix = edition.getCustomer();
                }

                String folderId;
                if (provisional != null) {
                    folderId = provisional.getFolderId();
                } else {
                    folderId = edition.getFolderId();
                }

                String catalogId;
                if (provisional != null) {
                    catalogId = String.valueOf(provisional.getCatalog());
                } else {
                    catalogId = edition.getCatalog();
                }

                switch (action) {
                    case OpenStructure: {
                        // Without an edition this case does nothing.
                        if
                                (edition != null) {
                            StructureEditionActivity.start(activity, edition);
                        }
                    }
                    break;
                    case OpenProvisional: {
                        if
                                (provisional != null) {
                            openProvisional(activity, provisional);
                        } else {
                            // Without a provisional object, the catalog is opened by ID through
                            // handleIntent's provisional branch.
                            openProvisional(activity, customerPrefix, catalogId);
                        }
                    }
                    break;
                    case OpenKiosk: {
                        // The edition may be null here when only a provisional was found; the
                        // kiosk then gets a null title.
                        Intent kioskIntent = getKioskIntent(edition, customerPrefix, folderId);
                        KioskActivity.start(activity, kioskIntent);
                    }
                    break;
                    case OpenKioskWithArchive: {
                        Intent kioskIntent = getKioskIntent(edition, customerPrefix, folderId);
                        // Same kiosk intent, with the archive flag added.
                        kioskIntent.putExtra("com.velrotor.is_archive_enable", true);
                        KioskActivity.start(activity, kioskIntent);
                    }
                    break;
                    case OpenApp:{
                        // The package name comes from the intent, not from the edition or
                        // provisional.
                        String packageName = intent.getStringExtra("com.velrotor.reader.uri.target.package");
                        ApplicationUtility.openExternalApplication(activity, packageName);
                    }
                    break;
                    default:
                    break;
                }
            }
        }
    }

    /**
     * Bundles the customer prefix, the folder id and the edition name as extras for
     * KioskActivity.start. The name is null when there is no edition.
     */
    private Intent getKioskIntent(Edition edition, String customerPrefix, String folderId) {
        Intent kioskIntent = new Intent();
        kioskIntent.putExtra("com.velrotor.reader.customer_prefix", customerPrefix);
        kioskIntent.putExtra("com.velrotor.reader.folder_id", folderId);
        kioskIntent.putExtra("com.velrotor.reader.action_bar_title", edition != null ? edition.getName() : null);
        return kioskIntent;
    }

    private void openProvisional(AbstractServerActivity activity, Provisional provisional) {
        OpenProvisional.startCatalogDownload(activity, provisional);
    }

    /**
     * Safe to call from a background thread: both the spinner update and the toast are posted to
     * the activity's handler.
     */
    private void showProvisionalError(final AbstractServerActivity activity) {
        activity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                activity.setSpinnerState(false);
            }
        });
        showToastFromBackgroundThread(activity, ResourcesUtilities.getStringWithDefaultPublicationTerm(activity, R.string.error_downloading), Toast.LENGTH_LONG);
    }

    /**
     * Builds an action-less intent with only the customer and provisional extras, so handleIntent
     * takes its provisional branch and loads the provisional by ID on a new thread. The catalog ID
     * travels as a string, which is how getExtraInteger reads it.
     */
    private void openProvisional(AbstractServerActivity activity, String customer, String catalogID) {
        Intent intent = new Intent();
        intent.putExtra("com.velrotor.reader.uri.target.customer", customer);
        intent.putExtra("com.velrotor.reader.uri.target.provisional", catalogID);
        handleIntent(activity, intent);
    }

    /**
     * Compares the text against each Action's text in turn. Null, unknown text and open_kiosk all
     * fall through to OpenKiosk.
     */
    public static Action getAction(String action) {
        return Action.OpenStructure.text.equals(action)     ? Action.OpenStructure
            : Action.OpenProvisional.text.equals(action)    ? Action.OpenProvisional
            : Action.OpenApp.text.equals(action)            ? Action.OpenApp
            : Action.OpenKioskWithArchive.text.equals(action) ? Action.OpenKioskWithArchive
            : Action.OpenKiosk;
    }

    /**
     * Reads the URI into the target fields. When the host equals the uri_host string resource, the
     * first path segment goes into the date and the second into the page. For example, a path of
     * /X/7 gives date X and page 7, and verifyTargetProvisional then turns X into a catalog number
     * if it is not a date.
     */
    private void parseUrl(AbstractServerActivity activity, Uri intentData) {

        uriHostArgument = intentData.getHost();

        // Check for unique catalog identifier
        String uri_host = activity.getString(R.string.uri_host);
        if (uri_host.equals(uriHostArgument)) {
            List<String> pathSegments = intentData.getPathSegments();
            if (pathSegments.size() > 0) {
                uriTargetDate = pathSegments.get(0);
            }
            if (pathSegments.size() > 1) {
                uriTargetPage = pathSegments.get(1); // page, article, etc
            }
        }

        // The open, search and view hosts read their values from the query string. For the open
        // host, every field is assigned even when its key is missing, which leaves it null, and
        // the catalog becomes -1 when absent or non-numeric.
        Map<String, String> query = URLHelper.splitQuery(intentData);

        if (URI_HOST_OPEN.equals(uriHostArgument)) {
            uriTargetDate = query.get(URI_TARGET_DATE);
            uriTargetCatalog = parseIntegerIgnoreException(query.get(URI_TARGET_CATALOG), NO_VALUE);
            uriTargetPage = query.get(URI_TARGET_PAGE);
            uriTargetArticleRefID = query.get(URI_TARGET_ARTICLE_REFID);
        } else if (URI_HOST_SEARCH.equals(uriHostArgument)) {
            uriTargetQuery = query.get(URI_TARGET_QUERY);
            uriTargetDateTo = query.get(URI_TARGET_DATE_TO);
            uriTargetDateFrom = query.get(URI_TARGET_DATE_FROM);
        } else if (URI_HOST_VIEW.equals(uriHostArgument)) {
            uriTargetView = query.get(URI_TARGET_NAME);
        }

        // The voucher is read for every host and replaces any earlier value, null included.
        uriTargetVoucher = query.get(URI_TARGET_VOUCHER);

        // A toast key shows its text as given, posted through the activity's handler.
        String toastMessage = query.get(URI_TARGET_TOAST);
        if (toastMessage != null) {
            showToastFromBackgroundThread(activity, toastMessage, Toast.LENGTH_LONG);
        }

        // Make sure the date is a date and not a provisional ID
        verifyTargetProvisional();


    }

    /**
     * Puts the provisional extra into the date field (null when absent) and lets
     * verifyTargetProvisional move a numeric ID into the catalog field.
     */
    private void handleExternalOAuthIntent(Intent intent) {

        uriTargetDate = getExtra(intent, "com.velrotor.reader.uri.target.provisional");

        verifyTargetProvisional();

    }

    /**
     * Applies extras on top of what parseUrl set. Target fields change only when the argument
     * extra is present, and then only those for the host it names; the toast and voucher are read
     * regardless.
     */
    private void parseIntent(AbstractServerActivity activity, Intent intent) {

        if (intent.hasExtra(URI_HOST_ARGUMENT)) {

            uriHostArgument = getExtra(intent, URI_HOST_ARGUMENT);

            if (URI_HOST_OPEN.equals(uriHostArgument)) {

                uriTargetCatalog = getExtraInteger(intent, URI_TARGET_CATALOG, NO_VALUE);

                // NOTE: We also want to support dates for catalog
                uriTargetDate = getExtra(intent, URI_TARGET_DATE);

                // Handles callers that swap the two keys. If the catalog extra is not a number and
                // the date extra is not a date, both are read the other way round. For example, a
                // catalog holding a date string and a date holding 42 end as catalog 42 and that
                // date.
                if (uriTargetCatalog == NO_VALUE && (uriTargetDate == null || !StringHelper.isDate(uriTargetDate))) {
                    uriTargetDate = getExtra(intent, URI_TARGET_CATALOG);
                    uriTargetCatalog = getExtraInteger(intent, URI_TARGET_DATE, NO_VALUE);
                }

                uriTargetPage = getExtra(intent, URI_TARGET_PAGE); // page, article, etc
                uriTargetArticleRefID = getExtra(intent, URI_TARGET_ARTICLE_REFID);

                // Replaces the page with the segment between the first and last slash of the
                // article reference, when there is one.
                getUriTargetPageFromRefID();
            }

            else if (URI_HOST_VIEW.equals(uriHostArgument)) {
                uriTargetView = getExtra(intent, URI_TARGET_NAME);
            }

            else if (URI_HOST_SEARCH.equals(uriHostArgument)) {
                uriTargetQuery = getExtra(intent, URI_TARGET_QUERY);
                uriTargetDateTo = getExtra(intent, URI_TARGET_DATE_TO);
                uriTargetDateFrom = getExtra(intent, URI_TARGET_DATE_FROM);
            }
        }

        String toastMessage = null;
        if (intent.hasExtra(URI_TARGET_TOAST)) {
            toastMessage = intent.getExtras().getString(URI_TARGET_TOAST);
            showToastFromBackgroundThread(activity, toastMessage, Toast.LENGTH_LONG);
        }

        // A missing voucher extra sets the field to null, replacing any voucher taken from the
        // URI.
        uriTargetVoucher = getExtra(intent, URI_TARGET_VOUCHER);

    }

    /**
     * Finds the class name to start for a view name. For VIEW intents, the name comes from the
     * name extra when the argument extra says view; otherwise it comes from the URI's name query
     * parameter when the host is view. Other intents reuse the view name a previous call stored.
     * The name's index in deep_linking_name picks the class in deep_linking_classes. For example,
     * names a and b with a single class give null for b, because index 1 is past the class array.
     */
    public String getActivity(Intent intent, Context context) {

        if (intent != null) {

            if (Intent.ACTION_VIEW.equals(intent.getAction())) { // Deep linking

                uriHostArgument = getExtra(intent, URI_HOST_ARGUMENT);

                if (URI_HOST_VIEW.equals(uriHostArgument)) {
                    uriTargetView = getExtra(intent, URI_TARGET_NAME);
                } else {
                    uriHostArgument = intent.getData().getHost();
                    if (URI_HOST_VIEW.equals(uriHostArgument)) {
                        Map<String, String> uri_query = URLHelper.splitQuery(intent.getData());
                        uriTargetView = uri_query.get(URI_TARGET_NAME);
                    }
                }

                L.d(TAG, context.getString(R.string.log_debug_starting_view, uriTargetView));

            }
        }

        if (uriTargetView != null && uriTargetView.length() > 0) {

            String[] deep_linking_name = context.getResources().getStringArray(R.array.deep_linking_name);
            String[] deep_linking_classes = context.getResources().getStringArray(R.array.deep_linking_classes);

            for (int i = 0; i < deep_linking_name.length; i++) {
                String deep_name = deep_linking_name[i];
                if (uriTargetView.equals(deep_name)) {
                    if (deep_linking_classes.length > i) {

                        L.d(TAG, context.getString(R.string.log_debug_starting_class, uriTargetView));

                        return deep_linking_classes[i];
                    }

                    L.d(TAG, context.getString(R.string.log_error_starting_class));

                    // Only the first matching name is considered.
                    break;
                }
            }

            L.d(TAG, context.getString(R.string.log_error_starting_class, uriTargetView));
        }
        return null;
    }

    /**
     * Returns the voucher from the last parse, or null when none was given.
     */
    public String getVoucher() {
        return uriTargetVoucher;
    }

    /**
     * Only logs the stored search query and date bounds.
     */
    public void handleSearch(Context context) {

        L.d(TAG, uriTargetQuery);
        L.d(TAG, uriTargetDateTo);
        L.d(TAG, uriTargetDateFrom);

    }

    /**
     * Opens the provisional the parsed target points to and returns true when its download thread
     * was started. It first searches the given list by catalog number or publication date. If
     * nothing matches and a date is known, it loads more provisionals for the first entry's
     * customer and folder, biased toward the future from that date, and retries there
     * asynchronously. That fallback still returns false, and if it fails it shows a download error
     * toast.
     */
    public boolean handleUriTarget(final AbstractServerActivity activity, final OpenProvisional.OpenProvisionalCallback callback, final List<Provisional> provisionals) {

        try {

            // A catalog of -1 (never set) or 0 (cleared by an earlier call) with no date means
            // there is no target.
            if (uriTargetCatalog <= 0 && uriTargetDate == null) {
                return false; // Nothing to open
            }

            // The catalog is compared as text against each provisional's catalog.
            boolean downloading = findProvisionalAndOpen(activity, callback, provisionals, uriTargetDate, "" + uriTargetCatalog, uriTargetArticleRefID, uriTargetPage);
            if (!downloading) {

                // Couldn't open the provisional but try to look further in the future if possible...
                if (provisionals.size() > 0 && uriTargetDate != null) {

                    // NOTE: We assume that the catalogs for other apps based on this database exist in other provisionals from the same customer
                    final Provisional randomProvisional = provisionals.get(0);

                    // Asynchronously load provisionals and then open correct one
                    AsyncTask<String, Void, List<Provisional>> loadProvisionalTask = new AsyncTask<String, Void, List<Provisional>>() {

                        // The target values arrive as execute arguments and are copied here in
                        // doInBackground, because the finally block below clears the fields as
                        // soon as this method returns.
                        public String mDate;
                        public String mCatalog;
                        public String mArticleRefId;
                        public String mPage;

                        @Override
                        protected List<Provisional> doInBackground(String... arg) {
                            List<Provisional> provisionals = null;
                            try {
                                mDate = arg[0];
                                mCatalog = arg[1];
                                mArticleRefId = arg[2];
                                mPage = arg[3];

                                provisionals = Provisional.getProvisionals(activity.getApplicationContext(), randomProvisional.getCustomer(), randomProvisional.getFolderId(), mDate, Bias.FUTURE);
                            } catch (IOException e) {
                                // The list stays null on failure, and onPostExecute reports that
                                // with the error toast.
                                L.e(TAG, "IOException: " + e.getMessage(), e);
                            }
                            return provisionals;
                        }

                        @Override
                        protected void onPostExecute(List<Provisional> provisionals) {

                            // if == null then there was an error, show the error toast
                            boolean downloading = (provisionals != null) && findProvisionalAndOpen(activity, callback, provisionals, mDate, mCatalog, mArticleRefId, mPage);

                            if (!downloading) {
                                showToastFromBackgroundThread(activity, ResourcesUtilities.getStringWithDefaultPublicationTerm(activity, R.string.error_downloading), Toast.LENGTH_LONG);
                            }

                        }
                    };

                    // Allow many in parallel
                    loadProvisionalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uriTargetDate, "" + uriTargetCatalog, uriTargetArticleRefID, uriTargetPage);

                } else {
                    // An empty list or a missing date leaves nothing to retry with.
                    showToastFromBackgroundThread(activity, ResourcesUtilities.getStringWithDefaultPublicationTerm(activity, R.string.error_downloading), Toast.LENGTH_LONG);
                }

                return false; // Not downloading
            } else {
                return true; // Downloading
            }

        } finally {
            // Clear so it isn't reused
            uriTargetDate = null;
            uriTargetArticleRefID = null;
            uriTargetPage = null;
            // Only the open-target fields are cleared; voucher, view and search fields keep their
            // values. The catalog becomes 0 rather than NO_VALUE, which the guard above also
            // treats as empty.
            uriTargetCatalog = 0;
        }
    }

    /**
     * Opens the first provisional whose catalog, as text, equals the target catalog or whose
     * publication date equals the target date, and returns whether one was found. A null target
     * date never matches by date. The open runs on a new thread, so true means the download
     * started, not that it finished.
     */
    private boolean findProvisionalAndOpen(AbstractServerActivity activity, OpenProvisional.OpenProvisionalCallback callback, List<Provisional> provisionals, String uriTargetDate, String uriTargetCatalog, String uriTargetArticleRefID, String uriTargetPage) {
        boolean done = false;
        for (Provisional provisional : provisionals) {
            if (String.valueOf(provisional.getCatalog()).equals(uriTargetCatalog)
                    || (provisional.getPublished().equals(uriTargetDate))) {

                int startingPage = 0;
                // A missing or non-numeric page, null included, logs a warning and starts at page
                // 0.
                try {
                    startingPage = Integer.parseInt(uriTargetPage);
                } catch (NumberFormatException e) {
                    L.w(TAG, activity.getString(R.string.log_warn_page_number_not_a_number, uriTargetPage));
                }

                new Thread(new OpenProvisional(activity, callback, provisional, startingPage, true, uriTargetArticleRefID)).start();

                done = true;
                break;
            }
        }
        return done;
    }

    /**
     * Reads the catalog extra into the date field, not the catalog field, and nothing here moves a
     * numeric value over. An article reference, if present, also sets the page.
     */
    @Deprecated
    private void handleIntentAction(Intent intent) {

        Bundle extras = intent.getExtras();
        uriTargetDate = intent.hasExtra(URI_TARGET_CATALOG) ? extras.getString(URI_TARGET_CATALOG) : null;
        uriTargetArticleRefID = intent.hasExtra(URI_TARGET_ARTICLE_REFID) ? extras.getString(URI_TARGET_ARTICLE_REFID) : null;

        getUriTargetPageFromRefID();
    }

    /**
     * Takes the text between the first and last slash of the article reference as the page. For
     * 12/5/x the first slash is at 2 and the last at 4, giving page 5. With fewer than two slashes
     * the page is left as it was.
     */
    private void getUriTargetPageFromRefID() {
        if (uriTargetArticleRefID != null) {
            int pageStart = uriTargetArticleRefID.indexOf('/') + 1;
            int pageEnd = uriTargetArticleRefID.lastIndexOf('/');

            if ((pageStart > 0) && (pageEnd >= pageStart)) {
                uriTargetPage = uriTargetArticleRefID.substring(pageStart, pageEnd); // page, article, etc
            }

        }
    }

    /**
     * Treats a date that StringHelper.isDate rejects as a provisional ID. It is parsed into the
     * catalog field (-1 when not numeric) and the date is cleared, so handleUriTarget matches by
     * catalog instead.
     */
    private void verifyTargetProvisional() {
        if (uriTargetDate != null && !StringHelper.isDate(uriTargetDate)) {
            uriTargetCatalog = parseIntegerIgnoreException(uriTargetDate, NO_VALUE);
            uriTargetDate = null;
        }
    }

    /**
     * Posts the toast to the activity's handler, so callers on any thread can use it.
     */
    private void showToastFromBackgroundThread(final AbstractServerActivity activity, final int messageID, final int length) {
        activity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, messageID, length).show();
            }
        });
    }

    /**
     * Same as above for literal text, such as a toast value from a URI or extra.
     */
    private void showToastFromBackgroundThread(final AbstractServerActivity activity, final String message, final int length) {
        activity.getHandler().post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, message, length).show();
            }
        });
    }

    /**
     * Extras are read as strings. Bundle.getString returns null for a non-string value, which then
     * parses to the default, as a missing key does.
     */
    private int getExtraInteger(Intent intent, String tag, int defaultValue) {
        return intent.hasExtra(tag) ? parseIntegerIgnoreException(intent.getExtras().getString(tag), defaultValue) : defaultValue;
    }

    /**
     * Null and non-numeric text both raise NumberFormatException here and yield the default.
     */
    private int parseIntegerIgnoreException(String integer, int defaultValue) {
        try {
            return Integer.parseInt(integer);
        } catch (NumberFormatException e) {
            // Not a number, fall back to the default value
        }
        return defaultValue;
    }

    private String getExtra(Intent intent, String tag) {
        return getExtra(intent, tag, null);
    }

    /**
     * Returns the default only when the key is absent; a present key with a non-string value gives
     * null.
     */
    private String getExtra(Intent intent, String tag, String defaultValue) {
        return intent.hasExtra(tag) ? intent.getExtras().getString(tag) : defaultValue;
    }

}
