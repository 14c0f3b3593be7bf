/*
 * Lets the user pick an installed app to share an article or RSS item with, then launches that app
 * with the content. A public show method stores the item, link and sharing type in static fields.
 * For articles it first builds the link from a token fetched on a background thread.
 * initiateChooserDialog gathers mail-capable and plain-text send activities plus a clipboard
 * entry, then either shows a sorted list dialog or launches the lone entry. invokeApplication
 * turns the chosen entry into an explicit send intent, fills it from the static fields and records
 * a tracking event. Article mail is started only after composeArticleHTML finishes a second token
 * fetch.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractTracker.SharingTarget;
import com.velrotor.reader.utilities.AbstractTracker.Type;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.utilities.android.VolatileResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Response;

/**
 * Class that handles the dialog which lets
 * the user pick which application to use for sharing with
 */
public class ShareDialog {
    private static final String TAG = "ShareDialog";

    /**
     * Kept per instance so that a new request is dropped while this instance's dialog is still on
     * screen, instead of stacking a second dialog.
     */
    private AlertDialog mShareDialog;

    /**
     * Written by the show methods and read later by invokeApplication and the mail builders; being
     * static, these hold whichever item was requested most recently across all ShareDialog
     * instances.
     */
    private static String mLink;
    private static FullRSS mRssItem;
    private static Article mArticle;
    private static Type mSharingType;

    /**
     * Package names mapped to tracking targets in getSharingTarget; any other package is tracked
     * as Unknown.
     */
    private static final String TWITTER   = "com.twitter.android";
    private static final String GOOGLE_PLUS = "com.google.android.apps.plus";
    private static final String SMS = "com.android.mms";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String LINKEDIN = "com.linkedin.android";

    /**
     * Container class to keep information when selecting the package to use
     */
    public class ShareProvider {
        /**
         * Identity for equals and hashCode is package name plus app label only, so two activities
         * of one app count as one entry and the first one added keeps its class name.
         */
        String mPackageName;
        String mAppName;
        String mClassName;
        Drawable mIcon;
        /**
         * Set for entries found by the mailto query; invokeApplication then builds a mail body
         * instead of sending only the link.
         */
        boolean mIsEmail;

        public ShareProvider(String packageName, CharSequence appName, String className, Drawable icon, boolean isEmail) {
            mPackageName = packageName;
            // A null label becomes empty so that equals, hashCode and the label sort never
            // dereference null.
            mAppName = appName != null ? appName.toString() : "";
            mClassName = className;
            mIcon = icon;
            mIsEmail = isEmail;
        }

        /**
         * Class name, icon and the mail flag are ignored here, which is what lets the contains
         * checks in initiateChooserDialog drop a second activity from an app already listed.
         */
        @Override
        public boolean equals(Object object)
        {
            if (this == object) {
                return true;
            }

            if ((object == null) || (getClass() != object.getClass())) {
                return false;
            }

            ShareProvider s2 = (ShareProvider) object;

            if (!mPackageName.equals(s2.mPackageName)) {
                return false;
            }

            if (!mAppName.equals(s2.mAppName)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses the same two fields as equals, so equal entries always share a hash code.
            return mPackageName.hashCode() * 31 + mAppName.hashCode();
        }
    }

    /**
     * Resolve package and appname and retrieve the icon
     * @param resInfo - the resolved activity
     * @param isEmail - whether the activity handles mail
     * @return - the provider, or null if the package can't be found
     */
    private ShareProvider getShareProvider(ResolveInfo resInfo, boolean isEmail) {
        // Takes the label and icon of the whole application rather than of the activity, but keeps
        // the activity's class name so the exact component can be launched.
        Context context = Application.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        final ActivityInfo activityInfo = resInfo.activityInfo;
        String startActivityName = activityInfo.packageName;
        String className = activityInfo.name;

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(startActivityName, 0);
            CharSequence appName = packageManager.getApplicationLabel(appInfo);
            Drawable icon = packageManager.getApplicationIcon(startActivityName);
            return new ShareProvider(startActivityName, appName, className, icon, isEmail);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Converts a package name to a SharingTarget
     *
     * @param packageName - the package name of the app
     * @return - the sharing target
     */
    private static SharingTarget getSharingTarget(String packageName) {
        switch(packageName) {
            case TWITTER:
                return SharingTarget.Twitter;
            case GOOGLE_PLUS:
                return SharingTarget.GooglePlus;
            case SMS:
                return SharingTarget.SMS;
            case FACEBOOK:
                return SharingTarget.Facebook;
            case LINKEDIN:
                return SharingTarget.LinkedIn;
            default:
                return SharingTarget.Unknown;
        }
    }

    /**
     * Mail activities are added before plain-text ones on purpose: an app that handles both keeps
     * mIsEmail true, because its later text entry is equal to it and is skipped by contains.
     */
    private void initiateChooserDialog(final Activity activity) {
        PackageManager packageManager = Application.getAppContext().getPackageManager();
        final List<ShareProvider> shareProviders = new ArrayList<>();

        Intent mailto = new Intent(Intent.ACTION_SENDTO);
        mailto.setData(Uri.parse("mailto:")); // only email apps should handle this
        List<ResolveInfo> activitiesThatCanHandleMail = packageManager.queryIntentActivities(mailto, 0);

        //Mail
        for (ResolveInfo resInfo : activitiesThatCanHandleMail) {
            final ShareProvider shareProvider = getShareProvider(resInfo, true);

            if(shareProvider != null && !shareProviders.contains(shareProvider)) {
                shareProviders.add(shareProvider);
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Plain-text send handlers; any app already added from the mail query is skipped below and
        // stays a mail entry.
        List<ResolveInfo> activitiesThatCanHandleText = packageManager.queryIntentActivities(intent, 0);

        //Text etc.
        for (ResolveInfo resInfo : activitiesThatCanHandleText) {
            final ShareProvider shareProvider = getShareProvider(resInfo, false);

            if(shareProvider != null && !shareProviders.contains(shareProvider)) {
                shareProviders.add(shareProvider);
            }
        }

        // Add explicit option for Clip board
        final String className = "com.velrotor.reader.ui.ShareToClipboardActivity";
        // Appended without a contains check and pointing at an activity in this app's own package,
        // so the list is never empty when the size checks below run.
        ShareProvider shareProvider = new ShareProvider(Application.getAppContext().getPackageName(), Application.getVR().getString(R.string.copy_to_clipboard), className, Application.getVR().getDrawable(R.drawable.icon), false);
        shareProviders.add(shareProvider);


        // Because the clipboard entry is always present, this branch runs whenever at least one
        // other app was found, and the single-entry branch can only launch the clipboard entry.
        if (shareProviders.size() > 1) {
            // Sort them
            Collections.sort(shareProviders, new Comparator<ShareProvider>() {
                @Override
                public int compare(ShareProvider lhs, ShareProvider rhs) {
                    // String.compareTo orders by character code, so the sort is case-sensitive:
                    // "Zeta" sorts before "alpha".
                    return lhs.mAppName.compareTo(rhs.mAppName);
                }
            });
            ChooserArrayAdapter adapter = new ChooserArrayAdapter(Application.getAppContext(), R.layout.share_dialog_item, shareProviders);

            // Checked after the package queries, since the activity may have finished meanwhile
            // and the dialog needs a live activity window.
            if(activity == null || activity.isFinishing()) {
                return;
            }

            // A dialog from this instance that is still showing wins, and the new request is
            // ignored.
            if(null != mShareDialog && mShareDialog.isShowing()) {
                return ;
            }

            mShareDialog = new AlertDialog.Builder(activity)
                    .setTitle(Application.getVR().getString(R.string.rss_share_intentpicker_title))
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // item is the clicked row position; it indexes the same sorted list
                            // that was handed to the adapter.
                            invokeApplication(activity, shareProviders.get(item));
                        }
                    }).create();

            mShareDialog.show();
        }
        else if (shareProviders.size() == 1) {
            invokeApplication(activity, shareProviders.get(0));
        }
    }

    /**
     * Builds an explicit send intent for the chosen component, fills it from the static share
     * state and starts it, except for article mail, whose start is left to composeArticleHTML.
     */
    private static void invokeApplication(Activity activity, ShareProvider shareProvider) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(shareProvider.mPackageName, shareProvider.mClassName));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if(shareProvider.mIsEmail) {
            // Mail defaults to an HTML body; the RSS path resets this to plain text in
            // styleRssMail.
            intent.setType("text/html");
            if (mRssItem != null) {
                styleRssMail(intent);
            } else if (mArticle != null) {
                // Starts the activity itself once the token has been fetched
                styleArticleHTML(activity, shareProvider, intent);
            }

            // Track sharing
            TrackingUtilities.INSTANCE.trackSharing(mArticle != null ? mArticle.getCatalog() : null, mArticle, mRssItem, mSharingType, SharingTarget.Mail);
        }
        else {
            // Set share link
            intent.putExtra(Intent.EXTRA_TEXT, mLink);

            // Track sharing
            TrackingUtilities.INSTANCE.trackSharing(mArticle != null ? mArticle.getCatalog() : null, mArticle, mRssItem, mSharingType, getSharingTarget(shareProvider.mPackageName));

        }

        // Restricts the intent to the chosen app's package as well as its component.
        intent.setPackage(shareProvider.mPackageName);
        // Starts here for every non-mail share, for RSS mail, and for mail with neither item set,
        // which then carries no subject or body.
        if (!shareProvider.mIsEmail || mRssItem != null || mArticle == null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Fetches a fresh sharing token off the main thread and passes it to composeArticleHTML in
     * onPostExecute, on the main thread, which completes the intent and starts the activity. On an
     * IOException the token is the empty string, so the mail is built without a link.
     */
    private static void styleArticleHTML(final Activity activity, final ShareProvider shareProvider, final Intent intent) {
        final VolatileResources resources = Application.getVR();

        // Generate the token service url
        AsyncTask<Void, Void, String> getTokenTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Reads the static mArticle when the task runs, not when it was scheduled.
                String tokenUrl = URLHelper
                        .enrichUrl(Replace.in(resources.getString(R.string.url_social_sharing_generate_token)))
                        .replaceOptional("CUSTOMER", mArticle.getCustomer())
                        .replaceOptional("ARTICLE_REF", mArticle.getRefID())
                        .format().toString();

                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(tokenUrl);
                    return response.body().string();
                } catch (IOException e) {
                    L.e(TAG, resources.getString(R.string.log_error_fetching_sharing_token, tokenUrl));
                } finally {
                    // Runs on both the success and the failure path, so the response is closed
                    // before the method returns.
                    Utils.closeResponse(response);
                }

                return "";
            }
            @Override
            protected void onPostExecute(String token) {
                composeArticleHTML(activity, shareProvider, intent, token);
            }
        };
        getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the subject, header and footer templates with the article's title, publication name
     * and date, and the share link. It then limits the content length, wraps everything in HTML,
     * and sets the subject, HTML body and a plain-text version before starting the activity.
     */
    private static void composeArticleHTML(Activity activity, ShareProvider shareProvider, Intent intent, String token) {
        final VolatileResources resources = Application.getVR();

        String hostname = resources.getString(R.string.share_hostname);
        String url = "";

        // With an empty token url stays empty, so every URL placeholder below is filled with an
        // empty string.
        if(!TextUtils.isEmpty(token)) {
            url = URLHelper
                    .enrichUrl(Replace.in(resources.getString(R.string.url_social_sharing_send_token)))
                    .replaceOptional("HOSTNAME", hostname)
                    .replaceOptional("CUSTOMER", mArticle.getCustomer())
                    .replaceOptional("CATALOG", mArticle.getCatalogNumber())
                    .replaceOptional("ARTICLE_REF", mArticle.getRefID())
                    .replaceOptional("EXTERNAL_ID", mArticle.getExternalId())
                    .replaceOptional("TOKEN", token)
                    .format().toString();
        }

        // Styling
        String nameOfCatalog = "";
        // Publication name and date stay empty when the article has no catalog ID.
        if (mArticle.getCatalogID() != null) {
            nameOfCatalog = mArticle.getCatalogID().getNameOfCatalog();
        }
        String published = "";
        if (mArticle.getCatalogID() != null) {
            published = DateHelper.convertYYYYMMDD2Format(mArticle.getCatalogID().getPublished(), Application.getVR().getString(R.string.email_date_format));
        }

        Replace subjectFormat = Replace.in(R.string.email_sharing_subject);
        String subject = URLHelper
                .enrichUrl(subjectFormat)
                .replaceOptional("APP_NAME", resources.getText(R.string.app_name))
                .replaceOptional("TITLE", mArticle.getTitle())
                .replaceOptional("PUBLICATION_TITLE", nameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", published)
                .format().toString();

        String header = URLHelper
                .enrichUrl(Replace.in(R.string.email_sharing_header))
                .replaceOptional("APP_NAME", resources.getText(R.string.app_name))
                .replaceOptional("TITLE", mArticle.getTitle())
                .replaceOptional("PUBLICATION_TITLE", nameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", published)
                .replaceOptional("URL", url)
                .format().toString();

        String footer = URLHelper
                .enrichUrl(Replace.in(R.string.email_sharing_footer))
                .replaceOptional("APP_NAME", resources.getText(R.string.app_name))
                .replaceOptional("TITLE", mArticle.getTitle())
                .replaceOptional("PUBLICATION_TITLE", nameOfCatalog)
                .replaceOptional("PUBLICATION_DATE", published)
                .replaceOptional("URL", url)
                .format().toString();

        // Truncate content if it overflows the mail limit. 60K
        StringBuilder contentBuilder = new StringBuilder(mArticle.getContent());
        // The configured limit is used only when it lies between 0 and 59999; a negative value
        // switches it off. For example, a limit of 5000 and 7000 characters of content keeps the
        // first 5000 and appends the 11-character marker.
        int limit = resources.getInteger(R.integer.email_content_limit);
        if(limit > -1 && limit < 60000) {
            if(contentBuilder.length() > limit) {
                contentBuilder.delete(limit, contentBuilder.length());
                contentBuilder.append("...<br><br>");
            }
        }
        // Runs after the configured limit, so it catches content that limit left untouched. It
        // also catches a limit within 11 characters of 60000: with a limit of 59995 the marker
        // brings the length to 60006, and that is cut again. It also adds the upper-cased notice
        // and shows a toast.
        if (contentBuilder.length() > 60000) {
            contentBuilder.delete(60000, contentBuilder.length());
            contentBuilder.append("...<br><br>");
            contentBuilder.append(resources.getString(R.string.article_is_too_large).toUpperCase());
            Toast.makeText(activity, R.string.article_is_too_large, Toast.LENGTH_LONG).show();
        }

        //Sharing
        final String LINEBREAK = "<br>";
        final String HEADER_OPEN = "<p>";
        final String HEADER_CLOSE = "</p>";

        // The same markup goes into EXTRA_HTML_TEXT, and its converted plain text goes into
        // EXTRA_TEXT.
        StringBuilder finalHtmlText = new StringBuilder();
        finalHtmlText.append("<html>");
        finalHtmlText.append("<body>");
        finalHtmlText.append(HEADER_OPEN);
        finalHtmlText.append(header);
        finalHtmlText.append(HEADER_CLOSE);
        if (mArticle.getSupertitle().length() > 0) {
            finalHtmlText.append(HEADER_OPEN);
            finalHtmlText.append("<h1>").append(mArticle.getSupertitle()).append("</h1>");
            finalHtmlText.append(HEADER_CLOSE);
        }
        finalHtmlText.append(HEADER_OPEN);
        finalHtmlText.append("<h2>").append("<large>").append(mArticle.getTitle()).append("</large>").append("</h2>");
        finalHtmlText.append(HEADER_CLOSE);
        if (mArticle.getSubtitle().length() > 0) {
            finalHtmlText.append(HEADER_OPEN);
            finalHtmlText.append("<b>").append("<medium>").append(mArticle.getSubtitle()).append("</medium>").append("</b>");
            finalHtmlText.append(HEADER_CLOSE);
        }
        finalHtmlText.append("<small>").append(contentBuilder.toString()).append("</small>");
        finalHtmlText.append(LINEBREAK);
        finalHtmlText.append(footer); // Add link to content
        finalHtmlText.append(LINEBREAK);
        finalHtmlText.append("</body>");
        finalHtmlText.append("</html>");
        String finalHtmlTextAsString = finalHtmlText.toString();
        Spanned spanned = Html.fromHtml(finalHtmlTextAsString);
        // Html.fromHtml parses the markup into styled text; toString keeps only the visible
        // characters for the plain-text extra.
        String text = spanned.toString();

        // When the footer template contains a [URL] placeholder and the target is one of these two
        // mail packages, the raw link is appended to the plain text as well.
        if (resources.getString(R.string.email_sharing_footer).contains("[URL]")
                && (shareProvider.mPackageName.equals("com.google.android.gm")
                || shareProvider.mPackageName.equals("com.google.android.apps.inbox")
        )) {
            text = text + url;
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, finalHtmlTextAsString);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // This is where article mail actually starts, once the token fetch has finished.
        activity.startActivity(intent);
    }

    /**
     * RSS mail is sent as plain text: a subject built from a template, then a body of the app
     * line, a blank line, the item title and the item URL.
     */
    private static void styleRssMail(Intent intent) {
        String appName = Application.getVR().getString(R.string.app_name);
        String subject = Replace.in(R.string.rss_share_subject)
                .replaceOptional("NEWS_FROM", Application.getVR().getString(R.string.rss_news_from))
                .replaceOptional("APP_NAME", appName)
                .replaceOptional("TITLE", mRssItem.getTitle())
                .format().toString();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Overrides the text/html type that invokeApplication set for mail.
        intent.setType("text/plain");

        String message = Application.getVR().getString(R.string.rss_body_text, appName) + "\n\n" + mRssItem.getTitle() + "\n" + mRssItem.getUrl();
        intent.putExtra(Intent.EXTRA_TEXT, message);
    }

    /**
     * Sets the static share state at once, then builds the article link on a background thread and
     * opens the chooser when it is ready. The mail path fetches its own token again later.
     */
    public void showArticleSharingDialog(final Activity activity, final Article article) {
        mSharingType  = Type.Article;
        mRssItem = null;
        mArticle = article;

        AsyncTask<Void, Void, String> getLinkTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if(NetworksUtility.noNetworkAvailable()) {
                    // With no network the link is empty, and non-mail targets then receive empty
                    // text.
                    return "";
                }
                VolatileResources resources = Application.getVR();

                String tokenUrl = URLHelper
                        .enrichUrl(Replace.in(resources.getString(R.string.url_social_sharing_generate_token)))
                        .replaceOptional("CUSTOMER", article.getCustomer())
                        .replaceOptional("ARTICLE_REF", article.getRefID())
                        .format().toString();

                // Stays null when the fetch fails and is still passed to the TOKEN placeholder
                // below.
                String token = null;
                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(tokenUrl);
                    token = response.body().string();
                } catch (IOException e) {
                    L.e(TAG, resources.getString(R.string.log_error_fetching_sharing_token, tokenUrl));
                } finally {
                    Utils.closeResponse(response);
                }

                String hostname = resources.getString(R.string.share_hostname);

                return URLHelper
                        .enrichUrl(Replace.in(resources.getString(R.string.url_social_sharing_send_token)))
                        .replaceOptional("HOSTNAME", hostname)
                        .replaceOptional("CUSTOMER", article.getCustomer())
                        .replaceOptional("CATALOG", article.getCatalogNumber())
                        .replaceOptional("ARTICLE_REF", article.getRefID())
                        .replaceOptional("EXTERNAL_ID", article.getExternalId())
                        .replaceOptional("TOKEN", token)
                        .format().toString();
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so mLink is set before initiateChooserDialog can hand
                // it to a target.
                mLink = result;
                initiateChooserDialog(activity);
            }
        };
        getLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Synchronous: the link is the item's own URL and the chooser opens immediately, with no token
     * fetch.
     */
    public void showRssSharingDialog(final Activity activity, final FullRSS rssItem) {
        mSharingType  = Type.RSS;
        mLink = rssItem.getUrl();
        mRssItem = rssItem;
        mArticle = null;

        initiateChooserDialog(activity);
    }
}
