/*
 * Loads a custom-template native ad into a kiosk grid card and shows it as an image, a remote HTML
 * page or inline HTML. fillDfpCard picks the ad unit and builds a listener that shows or hides the
 * card. createAdView then wires the card's views, builds the loader and request, and fires the
 * load. When the template ad arrives, its callback picks what to render, records the chosen asset
 * name on the ad view for click reporting, and reports success or failure to that listener.
 * Loader-level errors go only to the logging callback from getCallback, not to the card listener.
 */
package com.velrotor.reader.dfp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DfpKioskHelper  {

    private static final String TAG = DfpKioskHelper.class.getSimpleName();
    public static final String ISSUE = "issue";
    public static final String FOLDERID = "folderid";

    /**
     * The activity is the loader context; mFullSpan decides whether a loaded ad may span all grid
     * columns on big screens.
     */
    private BaseActivity mActivity;
    private VolatileResources mResources;
    private Boolean mFullSpan;

    public DfpKioskHelper(BaseActivity activity, Boolean fullSpan) {
        mActivity = activity;
        mResources = Application.getVR();
        this.mFullSpan = fullSpan;
    }

    /**
     * Expects dfpContainer to hold the ad view with image, web_view and text children. The
     * listener may be null, in which case results are only logged. The load is asynchronous, so
     * the views are changed later from the template callback rather than in this method.
     */
    private void createAdView(final Context context, final String adUnit, final AdListener listener, View dfpContainer) {
        final NativeCustomKioskAdView nativeAdView = dfpContainer.findViewById(R.id.dfp_kiosk_view);
        final ImageView imageView = nativeAdView.findViewById(R.id.image);
        final WebView webView = nativeAdView.findViewById(R.id.web_view);
        // The web view is set up before any content can reach it, so links in HTML ads open
        // externally from the first page.
        setupWebView(webView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image taps are reported to the ad with the asset name picked at load time. If no
                // ad has been set yet, the view skips that report but the listener still hears of
                // the click.
                nativeAdView.performClick(nativeAdView.getAssetName());
                if (listener != null) {
                    listener.onAdClicked();
                }

            }
        });
        final TextView textView = nativeAdView.findViewById(R.id.text);

        // Only ads of this resource-defined template reach the callback below; the null argument
        // after it means no custom click listener is given to the loader.
        String templateId = mResources.getString(R.string.kiosk_dfp_template);

        AdLoader adLoader = new AdLoader.Builder(context, adUnit).forCustomTemplateAd(templateId,
                new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        L.d(TAG, "Native custom template ad loaded");

                        // Stores the ad before anything is rendered, so image clicks can report to
                        // it.
                        nativeAdView.setNativeAd(ad);


                        boolean bigScreen = Screen.isBigScreen();
                        boolean landscape = Screen.isInLandscape();

                        // Candidates run from most to least specific. For example, a tablet in
                        // landscape tries landscape_tablet, then any_tablet, then any, while a
                        // phone in portrait tries portrait_phone, any_phone, any.
                        List<String> assetNameCandidates = new ArrayList<>(3);

                        // Always try to get the most specific one first
                        assetNameCandidates.add((landscape ? "landscape" : "portrait") + "_" + (bigScreen ? "tablet" : "phone"));
                        assetNameCandidates.add("any_" + (!bigScreen ? "phone" : "tablet"));
                        assetNameCandidates.add("any");

                        // The image chosen from the candidates, if any
                        Uri imageUri = null;

                        // The first candidate with both an image and a URI wins, and its name
                        // becomes the asset reported on click. The return-URL option set on the
                        // loader below is what makes image.getUri() available here.
                        for (String assetName : assetNameCandidates) {
                            NativeAd.Image image = ad.getImage(assetName);
                            if (image != null && image.getUri() != null) {
                                nativeAdView.setAssetName(assetName);
                                imageUri = image.getUri();
                                break;
                            }
                        }

                        // get the html url if any
                        String htmlUrl = ad.getText("html_url") != null ? ad.getText("html_url").toString() : null;
                        // get the raw html if any
                        String rawHtml = ad.getText("html") != null ? ad.getText("html").toString() : null;

                        // Priority is image, then html_url, then raw html. Only the first one
                        // present is rendered, and the views it doesn't use are hidden.
                        if (imageUri != null) {
                            webView.setVisibility(View.GONE);
                            // Glide loads at original size using the app context and shows the
                            // error drawable if the image fails; that failure is not reported to
                            // the listener.
                            Glide.with(Application.getAppContext())
                                    .load(imageUri)
                                    .apply(new RequestOptions()
                                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                            .error(R.drawable.ic_error_red))
                                    .into(imageView);

                        } else if (!TextUtils.isEmpty(htmlUrl)) {

                            imageView.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);

                            // Records the field that supplied the content, even though the image
                            // view that reports clicks is hidden on this branch.
                            nativeAdView.setAssetName("html_url");

                            webView.loadUrl(htmlUrl);

                        } else if (!TextUtils.isEmpty(rawHtml)) {

                            imageView.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);

                            nativeAdView.setAssetName("html");

                            // Inline markup is loaded as UTF-8 text/html with no base URL and no
                            // history URL.
                            webView.loadDataWithBaseURL(null, rawHtml, "text/html", "UTF-8", null);


                        } else {
                            // With no usable content, the listener gets error code 0 and the
                            // method returns before the headline step or the SUCCESS tag.
                            L.d(TAG, "No image matching orientation and size");
                            if (listener != null) {
                                listener.onAdFailedToLoad(0);
                            }
                            return;
                        }

                        // The headline is optional; an empty or missing value hides the text view.
                        if (!TextUtils.isEmpty(ad.getText("Headline"))) {
                            textView.setText(ad.getText("Headline"));
                        } else {
                            textView.setVisibility(View.GONE);
                        }

                        // The SUCCESS tag is set only after content was rendered and the headline
                        // step ran.
                        nativeAdView.setTag("SUCCESS");

                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }
                }, null).withAdListener(getCallback())
                .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build()).build();

        // With regional targeting on, the first title of the selected kiosk is split at its first
        // slash. For example, "north/17" sends issue "north" and folderid "17", while a title with
        // no slash adds no targeting. Index 0 is read, so the title list must not be empty.
        boolean useRegionalisedAds = mResources.getBoolean(R.bool.use_regionalised_dfp_in_kiosk);
        PublisherAdRequest.Builder adRequestBuilder =  new PublisherAdRequest.Builder();

        if (useRegionalisedAds) {

            String s = UserConfig.getTitles(UserConfig.getSelectedKiosk())[0];
            int separatorIndex = s.indexOf("/");
            if (separatorIndex >= 0) {
                String issue = s.substring(0, separatorIndex);
                String folderId = s.substring(separatorIndex + 1);
                adRequestBuilder.addCustomTargeting(ISSUE, issue);
                adRequestBuilder.addCustomTargeting(FOLDERID, folderId);
            }
        }

        // When tracking is off, the request asks for non-personalised ads through the AdMob
        // network extras by setting "npa" to "1".
        if (!AppPrefs.Companion.instance().getTrackingEnabled()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        PublisherAdRequest adRequest =  adRequestBuilder.build();
        // Runs only after both targeting and extras are added. The response goes to the template
        // callback and the loader listener above.
        adLoader.loadAd(adRequest);
    }

    /**
     * Returns a listener that only logs. The error branch maps the standard AdRequest codes to
     * messages and logs any other code as a raw number.
     */
    private AdListener getCallback() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                L.d(TAG, "DFP interstitial couldn't load");
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.w(TAG, "Error. Reason: " + errorCode);
                }
            }


            @Override
            public void onAdClosed() {
                L.d(TAG, "Dfp ad closed");
            }


            @Override
            public void onAdLeftApplication() {
                L.d(TAG, "Dfp ad left app");
            }


            @Override
            public void onAdLoaded() {
                L.d(TAG, "Dfp ad loaded");
            }

            @Override
            public void onAdOpened() {
                L.d(TAG, "Dfp ad opened");
            }
        };
    }

    /**
     * JavaScript is enabled so HTML ads can run scripts; the lint warning for it is suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Each navigation the page requests is sent to the external browser, and returning true
        // keeps the web view on the ad.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startExternalBrowser(view.getContext(), url);
                return true;
            }
        });

        // With logging on, this client replaces the plain one set above so page console output
        // reaches the log.
        if (L.isLog()) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    L.d(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                    return true;
                }
            });
        }

        // Remote debugging of web contents is enabled only in debug builds on API 19 and later,
        // where the call exists.
        if (Application.isDebug() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * A URL with no scheme separator gets an http prefix, then goes through URLHelper.enrichUrl
     * and is opened with a VIEW intent. A null url skips the prefix step.
     */
    private static void startExternalBrowser(Context context, String url) {
        if (url != null && !url.contains("://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(url)));
        context.startActivity(intent);
    }

    /**
     * This listener hides the card when there is no content. On success it shows the card, first
     * making it full-span when mFullSpan is set and the screen is big.
     */
    public void fillDfpCard(final ViewHolder holder) {
        AdListener listener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                holder.mView.findViewById(R.id.dfp_card).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                if (mFullSpan && Screen.isBigScreen()) {
                    setFullSpan(holder);
                }

                holder.mView.findViewById(R.id.dfp_card).setVisibility(View.VISIBLE);
            }
        };

        String adUnit;
        // The full-width ad unit is used only when the kiosk_dfp_view_full_span resource is true
        // and the screen is big; every other case uses the normal unit.
        if (mResources.getBoolean(R.bool.kiosk_dfp_view_full_span) && Screen.isBigScreen()) {
            adUnit = mResources.getString(R.string.kiosk_dfp_unit_id_full);
        } else {
            adUnit = mResources.getString(R.string.kiosk_dfp_unit_id_normal);
        }

        createAdView(mActivity, adUnit, listener, holder.mView);
    }

    /**
     * Assumes a StaggeredGridLayoutManager lays out the holder's item view, since its layout
     * params are cast to that type.
     */
    protected void setFullSpan(ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.setFullSpan(true);
    }
}
