/*
 * Runs the kiosk screen, which lists publications as a pager of tabs, a single grid fragment or a
 * single title fragment, chosen from this kiosk's navigation config entry. On create it reads that
 * entry, sizes the header and top photo, and starts a load. The load fetches provisionals and
 * merges optional RSS, video, narrated-audio and demo loaders into a list of new-content flags.
 * From those flags it rebuilds the pager adapter or offers a refresh snackbar. Scroll callbacks
 * from the kiosk fragments drive the header's height, translation and colour and the parallax of
 * the top photo. The top photo also runs a looping pan animation. The adapter snapshots the
 * provisional, RSS, video, demo and teaser fields when it is built, so those fields must be
 * updated before createAdapter runs.
 */
package com.velrotor.reader.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.model.network.UpdateTeasersAndCatalogTask;
import com.velrotor.reader.receivers.CloudMessagingUtilities;
import com.velrotor.reader.ui.kioskcontent.IKioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskTitleFragment;
import com.velrotor.reader.utilities.AdUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.HackyViewPager;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: a region pick from the picker tab, page-offset updates from the
 * sliding tabs (which slide the top photo), and scroll reports from kiosk fragments (which move
 * the header).
 */
public class KioskActivity extends BaseActivity implements RegionPickerFragment.RegionPickerCallBack, SlidingTabLayout.SlidingTabLayoutPageOffsetListener, KioskFragment.OnScrolledListener {

    private static final String TAG = KioskActivity.class.getSimpleName();
    /**
     * Bundle key read in onCreate to work out the header height after restore; onSaveInstanceState
     * here does not write it, so its getInt falls back to 0.
     */
    private static final String KIOSK_FIRST_ITEM_OFFSET = "kiosk_first_item_offset";
    /**
     * Bundle keys for header and top-photo state: written in onSaveInstanceState, read back in
     * onPostCreate (translation, transparency, photo scroll) and onCreate (height).
     */
    private static final String KIOSK_HEADER_CONTAINER_TRANSPARENT = "kiosk_header_container_transparent";
    private static final String KIOSK_HEADER_CONTAINER_TRANSLATION = "kiosk_header_container_translation";
    private static final String KIOSK_TOP_PHOTO_TRANSLATION = "kiosk_top_photo_translation";
    /**
     * Tag of the one fragment placed in the placeholder in grid or title mode; looking it up stops
     * a second fragment being added after recreation.
     */
    private static final String KIOSK_FRAGMENT_TAG = "com.velrotor.areader.KIOSK_FRAGMENT_TAG";
    public static final String KIOSK_VIEW_PAGER_POSITION = "kiosk_view_pager_position";
    private static final String KIOSK_HEADER_CONTAINER_HEIGHT = "kiosk_header_container_height";
    /**
     * The saved keep-adapter flag is honoured only when the timestamp stored next to it under
     * KIOSK_SAVE_STATE_TIME is less than 10 000 ms old at the next onCreate.
     */
    public static final String KIOSK_KEEP_ADAPTER_STATE = "kiosk_keep_adapter_state";
    public static final String KIOSK_SAVE_STATE_TIME = "kiosk_save_state_time";
    /**
     * Preference key, default true, that makes the first start of the start kiosk open on the
     * region picker tab; onCreate sets it to false right after using it.
     */
    public static final String KIOSK_FIRST_START_SHOW_REGION_PICKER = "com.velrotor.areader.show.region.picker.first.start";
    /**
     * Saved only while the region picker tab (page 0) is showing, so the restored screen opens
     * with a solid header instead of recomputing the scroll offset.
     */
    public static final String KIOSK_SAVE_SOLID_TOOLBAR_STATE = "com.velrotor.areader.show.solid.toolbar";
    public static final String SUPPORTS_LOGIN = "com.velrotor.areader.kiosk.supports_login";
    public static final String SUPPORTS_SUBSCRIPTION_NUMBER = "com.velrotor.areader.kiosk.supports_subscription_number";
    public static final String SUPPORTS_BUY = "com.velrotor.areader.kiosk.supports_buy";
    public static final String SUPPORTS_VOUCHER = "com.velrotor.areader.kiosk.supports_voucher";
    /**
     * Request code for the Smart Lock resolution launched in resolveResult; the chosen credential
     * comes back through onActivityResult.
     */
    private static final int RC_READ_CREDENTIALS = 1001;
    /**
     * Results for RC_VIEW_ARTICLE refresh only the article teasers, while RC_VIEW_RSS results
     * refresh article and RSS teasers.
     */
    public static final int RC_VIEW_ARTICLE = 1002;
    public static final int RC_VIEW_RSS = 1003;
    /**
     * Has the same value 1003 as RC_VIEW_RSS, so onActivityResult handles results with this code
     * exactly as RSS results.
     */
    public static final int RC_VIEW_SPREAD = 1003;
    /**
     * Both durations are in milliseconds: the top photo shrinks from full screen over the first,
     * and its shrink starts after a delay of the second.
     */
    public static final int TOP_PHOTO_ANIMATION_DURATION = 200;
    public static final int TOP_PHOTO_FULLSCREEN_DURATION = 300;
    /**
     * Content flags, one power of two each, emitted by the loaders in executeLoadKioskData; they
     * are collected into a list rather than ORed, and showRefreshDataSnackbar tests them with
     * contains.
     */
    public static final int NEW_PROVISIONAL = 1;
    public static final int NEW_TEASER_CONTENT = 2;
    public static final int NEW_VIDEO_CONTENT = 4;
    public static final int NEW_RSS_CONTENT = 8;

    /**
     * Pan duration of the top photo in ms, recomputed in initVariables from resources; it is
     * static, so every instance of this activity shares the last value.
     */
    protected static int mAnimationDuration;

    /**
     * Only one header colour fade runs at a time: each new fade cancels a running one before
     * replacing this reference.
     */
    protected ValueAnimator mToolbarColorAnimator;

    /**
     * Set true during a load when the newest, or else the second, provisional has imported
     * articles and teaser cards are on; reset to false on a region change. It gates the teaser
     * update check.
     */
    protected boolean mHasTeasers;
    /**
     * Set as a side effect of getNarratedArticlesTask: true when the newest provisional has at
     * least one narrated article.
     */
    protected boolean mShowAudioTab;
    /**
     * True only right after a restore within 10 s of saving; finishAdapterSetup then lets the
     * adapter restore its fragments once and clears the flag.
     */
    private boolean mKeepAdapterState;
    /**
     * Set in onSaveInstanceState so that the next onDestroy keeps the shared ArticleDataHolder
     * contents; onDestroy resets it.
     */
    private boolean mKeepCache;
    protected SlidingTabLayout mSlidingTabs;
    protected Snackbar mRefreshSnackbar;
    /**
     * Status bar height in pixels; used as the header's top padding and counted into the minimum
     * header height, since the layout draws under the status bar.
     */
    protected int mStatusBarHeight;
    protected RelativeLayout mHeaderContainer;
    /**
     * Distance from the top of the screen to the first kiosk item: a dimension resource in pager
     * mode, or toolbar plus status bar height in grid or title mode. It is also the upper bound on
     * the header height.
     */
    protected int mOffSetToFirstKioskItem;
    /**
     * Vertical offset of the header, 0 when fully shown and negative when pushed up;
     * scrollHeaderContent keeps it between minus the header height and 0.
     */
    protected int mHeaderContainerTranslation = 0;
    protected boolean mInitialToolbarVisibility = false;
    public String mId;

    protected Toolbar mToolBar;
    /**
     * Title ids for the provisional query: read from UserConfig in onCreate and replaced by the
     * selected region's titles on each load.
     */
    protected String[] mTitles;

    private ProgressBar mProgressbar;
    /**
     * Page to show in the pager; changed by page selection, saved tab, region logic and restored
     * state, and copied into the adapter arguments.
     */
    protected int mViewPagerPosition = 0;
    protected boolean mHasRegionPicker;
    protected boolean mKioskUseGridLayout;
    protected boolean mIsSectionsUnderCoverCard;
    /**
     * Tracks the header background state: true while it is transparent over the top photo, false
     * once it has been filled with the primary colour.
     */
    protected boolean mHeaderContainerIsTransparent = true;
    /**
     * Tracks the status bar state so the colour change only runs on a real switch; it is left
     * unchanged below KitKat, where neither branch applies.
     */
    private boolean mStatusBarIsTransparent = true;
    private BroadcastReceiver mPowerSaveModeReceiver;
    protected JSONObject mConfig;

    private AsyncTask mLoadAdsTask;
    /**
     * Only its status is read here (in onResume and cancelLoadTask); a null task counts as
     * FINISHED.
     */
    protected AsyncTask<Void, Void, Integer> mLoadDataTask;
    private AsyncTask mRegisterPushTask;
    private HackyViewPager mViewPager;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the activity;
     * used for delayed ads, title updates and the photo shrink.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Normal top photo height: screen height divided by an integer resource, e.g. 1920 / 3 = 640.
     */
    private int mPhotoHeightPixels;
    /**
     * Parallax scroll of the top photo, 0 or negative; the container is translated by 0.8 times
     * this value, so the photo moves slower than the content.
     */
    private int mTopPhotoViewContainerScroll = 0;
    private FrameLayout mTopPhotoViewContainer;
    private ImageView mTopPhotoView;

    /**
     * Set before connecting the credentials client so that onConnected sends the credential
     * request; cleared in the request callback.
     */
    private boolean mResolvingCredentials;
    /**
     * When true the top photo starts at full screen height and shrinks to mPhotoHeightPixels after
     * the image arrives; nothing in this class sets it to true.
     */
    private boolean mAnimateFullscreenTopPhoto = false;

    /**
     * Reused buffer holding the drawable bounds mapped through mMatrix, which gives the pan range.
     */
    private RectF mDisplayRect = new RectF();
    /**
     * Created lazily on the first loaded top image; once non-null, later images reuse it and only
     * resume the existing pan animation.
     */
    private Matrix mMatrix;
    /**
     * Default that initVariables overwrites with the product of two dimension resources.
     */
    private float mScaleFactor = 2.0f;
    private float mTopPhotoTranslation;
    /**
     * These lists start as empty immutable lists and are only ever replaced wholesale by the
     * loaders, never added to.
     */
    protected List<ProvisionalKt.ProvisionalItem> mListOfProvisionals = Collections.emptyList();
    protected ProvisionalKt.ProvisionalItem mDemoProvisional = null;
    protected List<FullRSS> mRssItems = Collections.emptyList();
    protected List<YoutubeContentItem> mYouTubeItems = Collections.emptyList();
    private ValueAnimator mImageMovingAnimation;
    /**
     * Null until the first createAdapter, and stays null in grid and title mode; several methods
     * test for null to tell whether a pager exists yet.
     */
    protected KioskFragmentAdapter mPagerAdapter;
    /**
     * Subscription of the running kiosk load; executeLoadKioskData disposes it before starting a
     * new one, so only the latest load delivers results.
     */
    private Disposable loadingTask;
    /**
     * Screen size in pixels, stored statically in initVariables and used for photo height,
     * empty-state padding and horizontal photo slide.
     */
    private static int mScreenHeight;
    private static int mScreenWidth;
    private boolean mAnimationEnabled;
    /**
     * URL of the last requested top photo, so that loadTopPhoto skips reloading the same image.
     */
    private String mTopPhotoUrl;

    /**
     * Filled through injectDaggerComponent from the generic component; used for the teaser update
     * check.
     */
    @Inject
    TeaserRepository teaserRepository;

    /**
     * Filled through injectDaggerComponent; queried for narrated articles of the newest
     * provisional.
     */
    @Inject
    AudioRepository audioRepository;

    @Override
    public void injectDaggerComponent() {
        // Injects the repositories above into this instance through the application's generic
        // component.
        GenericComponentWrapper.Companion.getGenericComponent(this.getApplication()).inject(this);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        // Key of this screen's navigation drawer entry; initVariables also looks up this kiosk's
        // config through the drawer item.
        return "nav_drawer_item_start";
    }

    /**
     * Pans the top photo: on every animation frame it rebuilds the shared matrix as scale, then
     * horizontal shift by the animated value, then a fixed vertical shift. With scale 2, y shift
     * 40 and animated value -100, a drawable point (x, y) lands at (2x - 100, 2y + 40).
     */
    private static class TopPhotoAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final Matrix mMatrix;
        private final ImageView mTopPhotoImageView;
        private final float mScaleFactor;
        private float mTopPhotoTranslation;

        public TopPhotoAnimatorUpdateListener(Matrix matrix, ImageView topPhotoImageView, float scaleFactor, float topPhotoTranslation) {
            mMatrix = matrix;
            mTopPhotoImageView = topPhotoImageView;
            mScaleFactor = scaleFactor;
            mTopPhotoTranslation = topPhotoTranslation;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // reset is needed because postScale and postTranslate compose onto the current matrix;
            // without it the scale and shift would build up frame after frame.
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate((Float) animation.getAnimatedValue(), mTopPhotoTranslation);

            mTopPhotoImageView.setImageMatrix(mMatrix);
        }
    }

    /**
     * Copies kiosk options from mConfig into fields; it needs mConfig, which initVariables sets
     * first. Each login/buy flag falls back to its boolean resource when the config key is
     * missing.
     */
    private void configure() {
        // Prefers toolbar_title, then title, then the empty string that optString returns for a
        // missing key.
        setTitle(mConfig.optString("toolbar_title", mConfig.optString("title")));
        // Only the presence of the regions key turns on the region picker; an empty array still
        // counts.
        mHasRegionPicker = mConfig.has("regions");
        mKioskUseGridLayout = mConfig.optBoolean("grid_layout");
        mIsSectionsUnderCoverCard = mConfig.optBoolean("show_sections_under_cover_card", appResources.getBoolean(R.bool.show_sections_under_cover_card));
        mSupportsLogin = mConfig.optBoolean("supports_login", appResources.getBoolean(R.bool.loginbuy_show_login_tab));
        mSupportsSubscriptionNumber = mConfig.optBoolean("supports_subscription_number", appResources.getBoolean(R.bool.loginbuy_show_subscription_tab));
        mSupportsBuy = mConfig.optBoolean("supports_buy", appResources.getBoolean(R.bool.loginbuy_show_buy_tab));
        mSupportsVoucher = mConfig.optBoolean("supports_voucher", appResources.getBoolean(R.bool.loginbuy_show_voucher_tab));
    }

    /**
     * Decides whether a fetched provisional list should replace the current one. An empty fetch
     * returns false and keeps the old list. Returns true when nothing is loaded yet or the lists
     * differ by equals. With equal lists, it returns true only when an adapter exists and either
     * holds a different list object or its first content tab shows another catalog.
     */
    private boolean checkForNewEntries(List<ProvisionalItem> provisionals) {
        if (provisionals.size() > 0) {
            boolean newEntries = mListOfProvisionals.size() == 0 || !provisionals.equals(mListOfProvisionals);
            if (newEntries) {
                return true;
            }
            else if (mPagerAdapter != null && (mPagerAdapter.getProvisionals() != mListOfProvisionals || !isFirstFragmentFirstProvisional(provisionals))) {
                newEntries = true;
            }
            return newEntries;
        }
        return false;
    }

    /**
     * Records whether the newest provisional has narrated articles, then drops the result; the
     * Completable emits no flag when merged, so it only affects mShowAudioTab.
     */
    private Completable getNarratedArticlesTask(final ProvisionalItem mostRecentItem) {
        return audioRepository.getTeasersWithNarratedArticles(mostRecentItem.getCustomer(), mostRecentItem.getCatalog())
                .doOnSuccess(narratedArticles -> mShowAudioTab = !narratedArticles.isEmpty())
                .ignoreElement();
    }

    /**
     * With related_only set, queries related content by the configured tag strings; otherwise asks
     * for provisionals of mTitles with the literal "tomorrow" and count, which optInt returns as 0
     * when missing.
     */
    private Single<ProvisionalKt> getProvisionalRx() {
        if (mConfig.optBoolean("related_only")) {
            return kioskRepository.getRelated(mTitles,
                    mConfig.optString("related_tags"),
                    mConfig.optString("related_match_tags"),
                    mConfig.optString("related_tags_mode")
            );
        } else {
            final int count = mConfig.optInt("count");
            return kioskRepository.getProvisionals(mTitles, "tomorrow", count);
        }
    }

    /**
     * Emits 0 in every branch, so the later filter drops its result; its only effect is setting
     * mDemoProvisional to the first demo item. It returns at once when the demo was already
     * downloaded or the demo title is empty.
     */
    private Single<Integer> getDemoLoadingTaskRx() {
        Integer success = 0;
        if (!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
            final String demoTitle = mConfig.optString("demo_title", appResources.getString(R.string.demo_title));
            if (demoTitle.isEmpty()) {
                return Single.just(success);
            }
            return kioskRepository.getDemoProvisional(demoTitle).map(provisionalKt -> {
                final List<ProvisionalItem> provisionalList = provisionalKt.getProvisionalItems();
                if (provisionalList.size() > 0) {
                    mDemoProvisional = provisionalList.get(0);
                }
                return success;
            });
        }
        return Single.just(success);
    }

    /**
     * Fetches video items inside the emitter, on the subscribing scheduler. Replaces mYouTubeItems
     * and emits NEW_VIDEO_CONTENT when there were none before or the newest video id differs. A
     * Single delivers only its first value, so the trailing onSuccess(0) counts only when nothing
     * new was found.
     */
    protected Single<Integer> getYoutubeLoadingTaskRx() {
        return Single.create(emitter -> {
            boolean loadNewItems = false;
            YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
            // The loader is called with a null argument on each load; an empty result leaves
            // mYouTubeItems untouched.
            final ArrayList<YoutubeContentItem> youtubeItems = youtubeContentLoader.getYouTubeItems(null);
            if (youtubeItems.size() > 0) {
                // No youtube items before, add to list.
                if (mYouTubeItems.size() == 0) {
                    loadNewItems = true;
                } else {
                    // Is the newest video a different one?
                    if (!(youtubeItems.get(0).getVideoId()).equals(mYouTubeItems.get(0).getVideoId())) {
                        // Only the first item's id is compared, so changes further down the list
                        // with the same newest video do not count as new.
                        loadNewItems = true;
                    }
                }
                if (loadNewItems) {
                    L.d(TAG, "Found new YouTube items, was: " + mYouTubeItems.size() + ", now: " + youtubeItems.size());
                    mYouTubeItems = youtubeItems;
                    emitter.onSuccess(NEW_VIDEO_CONTENT);
                }
            }

            emitter.onSuccess(0);
        });

    }

    /**
     * When RSS is hidden, clears mRssItems and emits 0. Otherwise it parses the feed and emits
     * NEW_RSS_CONTENT when the new list is longer, or when both lists are non-empty and the first
     * GUID changed. An IOException emits 0; later onSuccess calls are ignored by the Single.
     */
    protected Single<Integer> getRssLoadingTaskRx() {
        return Single.create(emitter -> {
            if (!isRssShown()) {
                mRssItems = Collections.emptyList();
                emitter.onSuccess(0);
                return;
            }
            try {
                FullRSSParser rssItems = FullRSS.getFullRSSItems();
                List<FullRSS> fullRSSList = rssItems.getFullRSSItems();
                // && binds tighter than ||: old 5 items, new 6 means new; old 5, new 5 with the
                // same first GUID means nothing new; a new empty list never counts.
                if (mRssItems.size() < fullRSSList.size() || fullRSSList.size() > 0 && mRssItems.size() > 0
                        && !fullRSSList.get(0).getGUID().equals(mRssItems.get(0).getGUID())) {
                    L.d(TAG, "Found new RSS items, was: " + mRssItems.size() + ", now: " + fullRSSList.size());
                    if (fullRSSList.size() > 0 && mRssItems.size() > 0) {
                        L.d(TAG, "Found new RSS items, first item was: " + mRssItems.get(0).getGUID() + ", now: " + fullRSSList.get(0).getGUID());
                    }
                    mRssItems = fullRSSList;
                    // Storage is written on the thread pool, so the emit below does not wait for
                    // the write.
                    saveItems(rssItems);
                    emitter.onSuccess(NEW_RSS_CONTENT);
                }
            } catch (IOException e) {
                L.d(TAG, "IOException: " + e.getMessage(), e);
                emitter.onSuccess(0);
            }
            emitter.onSuccess(0);

        });
    }

    /**
     * Setup order matters: content view, then view lookup in initVariables, then config, then
     * restored or fresh header state, then the mode-specific load. Receivers, Smart Lock and push
     * registration follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // finish only schedules the close, so the rest of onCreate still runs after the library
        // screen is started.
        if (NetworksUtility.noNetworkAvailable()) {
            L.d(TAG, getString(R.string.no_network));
            Intent libraryActivityIntent = new Intent(this, LibraryActivity.class);
            startActivity(libraryActivityIntent);
            finish();
        }
        // Lets the layout draw under the status bar; setHeaderContainerPadding adds the status bar
        // height back as top padding.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_kiosk);
        // Disables the window transition animation when this screen opens.
        overridePendingTransition(0, 0);
        initVariables();
        // Records this kiosk id as the selected one, then reads the title list stored for it.
        UserConfig.saveSelectedKiosk(mId);
        mTitles = UserConfig.getTitles(mId);
        configure();
        if (Application.isMobileEdition()) {
            // Mobile edition always shows the toolbar title; fadeoutActionbarTitle is also skipped
            // there.
            mInitialToolbarVisibility = true; //Always show Toolbar on Mobile Edition
        }
        setActionbarTitleVisibility(mInitialToolbarVisibility);

        // mPhotoHeightPixels keeps the normal height even when the fullscreen start uses the full
        // screen height below.
        final int divisor = appResources.getInteger(R.integer.top_photo_height_divider);
        int topPhotoHeight = mScreenHeight / divisor;
        mPhotoHeightPixels = topPhotoHeight;

        if (mAnimateFullscreenTopPhoto) {
            topPhotoHeight = mScreenHeight;
        }
        setTopPhotoHeight(topPhotoHeight);

        // The scrim colour is the theme primary scaled by UIHelper, applied as a colour filter
        // before any image loads.
        int topPhotoScrimColor = appResources.getColor(R.color.theme_primary);
        topPhotoScrimColor = UIHelper.scaleTopPhotoColorToDefaultBG(topPhotoScrimColor);
        mTopPhotoView.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(topPhotoScrimColor));

        if (savedInstanceState != null) {
            // A saved solid toolbar means the picker tab was open, so the header is filled and
            // brought back instead of restoring the scroll offset.
            boolean showBackGroundOnToolbar = savedInstanceState.getBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, false);
            if (showBackGroundOnToolbar) {
                animateShowToolbarAlpha();
                animateHeaderViewsOnKioskSelection(false);
            } else {
                int savedFirstItemOffset = savedInstanceState.getInt(KIOSK_FIRST_ITEM_OFFSET);
                // Rebuilds the header height from saved values. For example, an offset of 600, a
                // saved first-item offset of 0 and a saved header height of 200 give 800.
                // setHeaderContainerHeight then caps that at 600.
                int tempFirstItemOffset = (mOffSetToFirstKioskItem - savedFirstItemOffset) + savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_HEIGHT);

                // Example with a minimum of 357: a computed 200 sets the height to 357 and shifts
                // the header up by 157, so its bottom stays where it was.
                int MIN_TOP_OFFSET = getToolbarAndTabHeight();
                if (tempFirstItemOffset < MIN_TOP_OFFSET) {
                    final int translationOffset = MIN_TOP_OFFSET - tempFirstItemOffset;
                    setHeaderContainerHeight(MIN_TOP_OFFSET);
                    mHeaderContainerTranslation -= translationOffset;
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                } else {
                    setHeaderContainerHeight(tempFirstItemOffset);
                }
            }

            mViewPagerPosition = savedInstanceState.getInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
            // Adapter state is kept only for a quick recreation such as rotation: the save must be
            // under 10 000 ms old.
            if (savedInstanceState.getLong(KIOSK_SAVE_STATE_TIME, 0) > System.currentTimeMillis() - 10000) {
                mKeepAdapterState = savedInstanceState.getBoolean(KIOSK_KEEP_ADAPTER_STATE, mKeepAdapterState);
            }
        } else {
            // A fresh start opens the header at full height down to the first kiosk item.
            setHeaderContainerHeight(mOffSetToFirstKioskItem);
            if (mHasRegionPicker) {
                // Defaults to tab 1, the first content tab after the picker at position 0.
                mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), 1);

                // Only the first start of the first navigation kiosk opens the picker; the
                // preference is cleared right away, so this happens once per install.
                if (isStartKiosk() && ReaderPreferenceUtilities.getPreferenceBoolean(KIOSK_FIRST_START_SHOW_REGION_PICKER, true)) {
                    mViewPagerPosition = 0;
                    animateShowToolbar();
                    ReaderPreferenceUtilities.setPreferenceValue(KIOSK_FIRST_START_SHOW_REGION_PICKER, false);
                }
            }
        }

        // The spinner is hidden again by the load's doFinally or by finishAdapterSetup.
        setSpinnerState(true);
        // Grid mode loads its own provisionals, title-picker mode shows a fragment without loading
        // here, and pager mode starts a full load with auto refresh.
        if (mKioskUseGridLayout) {
            createGridKioskFragment();
        } else {
            if (mConfig.optBoolean("title_picker")) {
                createTitleKioskFragment();
            } else {
                executeLoadKioskData(true, true, true);
            }
        }

        // Registration here is matched by the unregister in onDestroy; both run only on Lollipop
        // and later.
        registerReceivers();

        // Reads the system animation setting; when it is off the pan animation is built but never
        // started.
        mAnimationEnabled = UIHelper.animationEnabled(getContentResolver());
        // Smart Lock is asked for stored credentials only when the user has none yet.
        if (!User.hasCredentials()) {
            retrieveSmartLockCredentials();
        }
        // Push titles are registered once, on the first start that finds no stored titles
        // preference.
        if (ReaderPreferenceUtilities.getPreferencesString("push_titles") == null) {
            registerPushNotificationTitles();
        }
        if (mConfig.has("web_views")) {
            // Creating a WebView up front initializes the web engine; the constructor can throw.
            try {
                new WebView(this);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Marks the state as restorable and timestamps it; onCreate keeps the adapter state only when
     * the timestamp is recent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KIOSK_VIEW_PAGER_POSITION, mViewPagerPosition);
        outState.putBoolean(KIOSK_KEEP_ADAPTER_STATE, true);
        outState.putLong(KIOSK_SAVE_STATE_TIME, System.currentTimeMillis());
        // isChangingConfigurations is true for rotation-like restarts, so a real exit or a missing
        // adapter drops the saved fragment and view state below.
        boolean fullExit = !isChangingConfigurations();
        if (mPagerAdapter == null || fullExit) {
            // No reason to keep state if no fragments have been created or we are going away for real
            outState.remove("android:support:fragments");
            outState.remove("android:viewHierarchyState");
        }
        outState.putBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT, mHeaderContainerIsTransparent);
        outState.putInt(KIOSK_HEADER_CONTAINER_TRANSLATION, mHeaderContainerTranslation);
        // The live header height is saved; onCreate combines it with the first-item offset to
        // restore it.
        outState.putInt(KIOSK_HEADER_CONTAINER_HEIGHT, mHeaderContainer.getHeight());
        outState.putInt(KIOSK_TOP_PHOTO_TRANSLATION, mTopPhotoViewContainerScroll);
        // The solid header is saved only when the picker tab is current.
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            outState.putBoolean(KIOSK_SAVE_SOLID_TOOLBAR_STATE, true);
        }

        // Keeps ArticleDataHolder from being cleared in the onDestroy that follows this save.
        mKeepCache = true;
    }

    /**
     * Restores the photo scroll and header translation after onCreate. The translation is added
     * rather than assigned, because onCreate may already have shifted the header to fit a short
     * restored height.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTopPhotoViewContainerScroll = savedInstanceState.getInt(KIOSK_TOP_PHOTO_TRANSLATION);
            // 0.8 is the same parallax factor scrollPhotoViewContainer uses.
            mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            mHeaderContainerIsTransparent = savedInstanceState.getBoolean(KIOSK_HEADER_CONTAINER_TRANSPARENT);
            mHeaderContainerTranslation += savedInstanceState.getInt(KIOSK_HEADER_CONTAINER_TRANSLATION);
            mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
            // A header saved as opaque gets its solid background and visible title back at once,
            // without a fade.
            if (!mHeaderContainerIsTransparent) {
                mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                setActionbarTitleVisibility(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the activity lifecycle to Glide, here and in onStop.
        Glide.with(this).onStart();
    }

    /**
     * Tracks the screen, shows any pending push or pull message, resumes images and the pan, then
     * reloads when allowed. The reload needs either titles and a finished or null task, or no
     * running task and no adapter, and never runs in grid mode. It runs with autoRefresh false, so
     * new content other than provisionals shows as a snackbar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening(mConfig.optString("tracking", "Coverflow"));
        showPushNotification();
        showPullNotification();
        Glide.with(this).resumeRequests();
        startTopPhotoAnimation();
        AsyncTask.Status loadDataStatus = mLoadDataTask != null ? mLoadDataTask.getStatus() : AsyncTask.Status.FINISHED;
        L.d(TAG, "Load data task status: " + loadDataStatus);
        L.d(TAG, "mPagerAdapter exists " + (mPagerAdapter != null));
        if ((mTitles != null && loadDataStatus == AsyncTask.Status.FINISHED
                || loadDataStatus != AsyncTask.Status.RUNNING && mPagerAdapter == null) && !mKioskUseGridLayout) {
            executeLoadKioskData(false, false, false);
        }
        // Refreshes the visible content fragment, so read state changed elsewhere shows on return.
        notifyContentAdapterDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the pan and image requests while hidden; onResume starts both again.
        stopTopPhotoAnimation();
        Glide.with(this).pauseRequests();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Glide.with(this).onStop();
        // Cancels the task behind mLoadDataTask and hides the spinner; the Rx load is handled by
        // bindToLifecycle.
        cancelLoadTask();
        setSpinnerState(false);
    }

    @Override
    protected void onDestroy() {
        // The shared article cache is cleared only when no state was saved and the activity is not
        // finishing; mKeepCache is then reset for the next cycle.
        if (!mKeepCache && !isFinishing()) {
            ArticleDataHolder.getInstance().clear();
        }
        mKeepCache = false;
        // Removing the listeners drops their references to the matrix and image view held by the
        // infinite pan animation.
        if (mImageMovingAnimation != null) {
            mImageMovingAnimation.removeAllListeners();
            mImageMovingAnimation.removeAllUpdateListeners();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            unregisterReceiver(mPowerSaveModeReceiver);
        }
        // The credentials client is disconnected only if it is connected.
        if (mCredentialsClient != null && mCredentialsClient.isConnected()) {
            mCredentialsClient.disconnect();
        }
        L.d(TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.v(TAG, "onTrimMemory: " + level);
        Glide.get(this).onTrimMemory(level);
        // At TRIM_MEMORY_MODERATE or higher, the shared article cache is dropped as well as
        // Glide's memory.
        if (level >= TRIM_MEMORY_MODERATE) {
            ArticleDataHolder.getInstance().clear();
        }
    }

    /**
     * Keyboard shortcuts: Space opens the newest provisional, L opens login/buy, S opens settings
     * with request code 7001, and M toggles the navigation drawer. Space with no provisionals
     * falls through to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            if (mListOfProvisionals.size() > 0) {
                setSpinnerState(true);
                open(mListOfProvisionals.get(0), null, false, 0);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_L) {
            startLoginBuyActivity(null, 0, null, null);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_S) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 7001);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_M) {
            if (isNavDrawerOpen()) {
                closeNavDrawer();
            } else {
                openNavDrawer();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Dispatches results by request code: login/buy may open the chosen issue or RSS item,
     * settings and credential results hide the demo card, and article or RSS viewers refresh
     * teasers. The superclass handles every result last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_BUY_REQUEST_CODE) {
            setSpinnerState(true);
            if (resultCode == Activity.RESULT_OK) {
                updateNavDrawerOnUpdatedCredentials();
                if (data != null) {
                    // The login/buy screen can hand back either a provisional to open, with
                    // author, start page and reorder flag, or an RSS list with the GUID to open.
                    ProvisionalItem provisional = (ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key");
                    String searchAuthor = data.getStringExtra("refid");
                    int pageNumberToOpenOnStart = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                    boolean shouldOpenWithReorderedArticles = data.getBooleanExtra("extra_reorder_article_to_front", false);
                    String guid = data.getStringExtra("extra_rss_guid");
                    ArrayList<FullRSS> rssItemsPassedToDetailActivity = (ArrayList<FullRSS>) data.getSerializableExtra("extra_rss_list");

                    if (provisional != null) {
                        open(provisional, searchAuthor, shouldOpenWithReorderedArticles, pageNumberToOpenOnStart);
                    } else if (rssItemsPassedToDetailActivity != null) {
                        // Scans the passed list and opens the item whose GUID matches the returned
                        // one.
                        for (FullRSS fullRssItem : rssItemsPassedToDetailActivity) {
                            if (fullRssItem.getGUID().equals(guid)) {
                                openRssItem(fullRssItem, rssItemsPassedToDetailActivity);
                            }
                        }
                        setSpinnerState(false);
                    } else {
                        setSpinnerState(false);
                    }
                }
                // Any successful login/buy result may unlock content, so the demo card is retired.
                hideDemoCard();
            } else {
                setSpinnerState(false);
            }
        }
        // 7001 is the settings request from onKeyUp; the demo card goes away only if the user now
        // has credentials.
        if (requestCode == 7001 && resultCode == Activity.RESULT_OK) {
            if (User.hasCredentials()) {
                hideDemoCard();
            }
        }
        if (requestCode == RC_READ_CREDENTIALS && resultCode == Activity.RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            onCredentialRetrieved(credential);
            hideDemoCard();
        }
        // Article and RSS viewers may change read state, so teasers of the current tab are
        // refreshed.
        if (requestCode == RC_VIEW_ARTICLE || requestCode == RC_VIEW_RSS) {
            updateArticleTeasers();
        }
        if (requestCode == RC_VIEW_RSS) {
            updateRssTeasers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        super.onConnected(dataBundle);
        // Connection callbacks for other purposes do nothing here; only a pending Smart Lock
        // retrieval sends the request.
        if (mResolvingCredentials) {
            // Build the request to retrieve stored credentials, including password based ones.
            CredentialRequest request = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes("http://www.accounts.example").build();

            // Perform the credential request
            Auth.CredentialsApi.request(mCredentialsClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>() {
                @Override
                public void onResult(CredentialRequestResult credentialRequestResult) {
                    // A success stores the credential; any other status may need the user to pick
                    // an account, which resolveResult handles.
                    if (credentialRequestResult.getStatus().isSuccess()) {
                        // Credentials were read successfully.
                        onCredentialRetrieved(credentialRequestResult.getCredential());
                        hideDemoCard();
                    } else {
                        // Credentials were not retrieved; try to resolve the status.
                        resolveResult(credentialRequestResult.getStatus());
                    }
                    // Cleared after either outcome, so a later connect does not send a second
                    // request.
                    mResolvingCredentials = false;
                }
            });
        }
    }

    /**
     * An id with a password becomes the login. An id alone becomes a subscription number, but only
     * when the subscription tab is enabled. The local broadcast and the drawer update run in every
     * case, even when nothing was stored.
     */
    private void onCredentialRetrieved(Credential credential) {
        if (credential.getId() != null && credential.getId().length() > 0 && credential.getPassword() != null && credential.getPassword().length() > 0) {
            User.setCredentials(credential.getId(), credential.getPassword());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        } else if (credential.getId() != null && credential.getId().length() > 0 && appResources.getBoolean(R.bool.loginbuy_show_subscription_tab)) {
            User.setSubscription(credential.getId());
            User.setCredentialsFromSmartLock(true);
            TrackingUtilities.INSTANCE.userLoginChanged();
        }
        Intent credentialsRetrievedAction = new Intent("com.velrotor.reader.action.CREDENTIALS_RETRIEVED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(credentialsRetrievedAction);
        updateNavDrawerOnUpdatedCredentials();
    }

    /**
     * Only the visible page is notified, and only if it is a KioskContentFragment; other pages
     * refresh when they are rebuilt.
     */
    protected void notifyContentAdapterDataSetChanged() {
        if (mPagerAdapter != null) {
            int pos = mViewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(pos);
            if (fragment != null && fragment instanceof KioskContentFragment) {
                ((KioskContentFragment) fragment).notifyContentAdapterDataSetChanged();
            }
        }
    }

    @Override
    public void setSpinnerState(boolean visible) {
        // Safe to call before initVariables or after views are gone, since a null bar is skipped.
        if (mProgressbar != null) {
            mProgressbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void resolveResult(Status status) {
        // RESOLUTION_REQUIRED opens the system account picker, which reports back with
        // RC_READ_CREDENTIALS; other failures are only logged.
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // The user needs to choose from the list of options.
            try {
                status.startResolutionForResult(this, RC_READ_CREDENTIALS);
            } catch (IntentSender.SendIntentException e) {
                L.e(TAG, "STATUS: Failed to send resolution.", e);
            }
        } else {
            L.d(TAG, "STATUS: Unsuccessful credential request.");
        }
    }

    private void retrieveSmartLockCredentials() {
        // The flag is set first, so the onConnected that follows, called by the client or
        // directly, sends the credential request.
        mResolvingCredentials = true;
        if (!mCredentialsClient.isConnected()) {
            mCredentialsClient.connect();
        } else {
            // An already connected client won't call onConnected, so call it directly
            onConnected(null);
        }
    }

    /**
     * Saves the parsed RSS items to storage on a background thread.
     */
    private void saveItems(final FullRSSParser fullRSSParser) throws IOException {
        // Fire-and-forget write on the thread pool; write errors are logged inside the task, so
        // the declared IOException is not thrown from this call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FullRSS.saveRSSItemsToStorage(fullRSSParser);
                } catch (IOException e) {
                    L.e(TAG, e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    @Override
    protected void networkChangedState(boolean networkAvailable) {
        // Losing the network sends the user to the library with the no-network message and closes
        // the kiosk.
        if (!networkAvailable) {
            Intent intent = new Intent(this, LibraryActivity.class);
            intent.putExtra("com.velrotor.areader.info.message.to.display.in.kiosk", appResources.getString(R.string.no_network));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true as soon as any entry of the tabs array has show_rss set; a missing or empty
     * array returns false.
     */
    private boolean hasTabWithRss(JSONObject configObject) {
        JSONArray tabArray = configObject.optJSONArray("tabs");
        if (tabArray != null && tabArray.length() > 0) {
            for (int index = 0; index < tabArray.length(); index++) {
                JSONObject tab = tabArray.optJSONObject(index);
                if (tab != null && tab.optBoolean("show_rss")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRssShown() {
        // RSS counts as shown when the kiosk flag or its resource default is on, or any kiosk tab
        // has show_rss, or a tab of the selected region has it.
        if (mConfig.optBoolean("show_rss", appResources.getBoolean(R.bool.show_rss_cards_in_kiosk))) {
            return true;
        }
        if (hasTabWithRss(mConfig)) {
            return true;
        }
        JSONObject jsonObject = getSelectedRegion();
        if (jsonObject != null) {
            return hasTabWithRss(jsonObject);
        }
        return false;
    }

    /**
     * Returns the region object whose id matches the stored selection, or null when there are no
     * regions, the stored id is 0 or less, or nothing matches. For example, stored id 3 returns
     * the entry with "id": 3.
     */
    public JSONObject getSelectedRegion() {
        JSONArray regionsJSONArray = mConfig.optJSONArray("regions");
        if (regionsJSONArray != null && regionsJSONArray.length() > 0) {
            int selectedRegionId = UserConfig.getSelectedRegion(mConfig.optString("id"));
            if (selectedRegionId > 0) {
                for (int index = 0; index < regionsJSONArray.length(); index++) {
                    JSONObject region = regionsJSONArray.optJSONObject(index);
                    if (region != null && selectedRegionId == region.optInt("id")) {
                        return region;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The transition is suppressed after the superclass handles back, matching the opening in
        // onCreate.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    public boolean isStartKiosk() {
        // The start kiosk is the first navigation item; only it shows the first-start region
        // picker.
        String firstKioskId = AppConfig.getConfig().getNavigation().getItem(0).optString("id");
        return getNavDrawerItem().equals(firstKioskId);
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }


    protected KioskFragmentAdapter getKioskFragmentPagerAdapter() {
        // The arguments object copies the activity fields when it is constructed, so the adapter
        // sees the values current at this moment.
        return new KioskFragmentPagerAdapter(getSupportFragmentManager(), new KioskFragmentPagerAdapterArguments(), this);
    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mViewPagerPosition = position;
                // The selected tab is persisted only when the config asks for it;
                // executeLoadKioskData reads it back through UserConfig.
                if (mConfig.optBoolean("save_tab_selection")) {
                    UserConfig.saveSelectedTab(position, getKioskId());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    public void animateShowToolbarIfNotShowingTopPhoto() {
        // The toolbar is brought back only once the photo has scrolled fully away, e.g. a scroll
        // of -700 with a photo height of 640.
        if (mTopPhotoViewContainerScroll <= -mPhotoHeightPixels) {
            animateShowToolbar();
        }
    }

    public void animateShowToolbar() {
        // Fades the header colour in, then slides the header back to translation 0.
        animateShowToolbarAlpha();
        animateShowToolbarTranslation();
    }

    public void animateShowToolbarTranslation() {
        // Animates only when the header is shifted; the listener keeps the field and the view in
        // step so later scrolls continue from the animated value.
        if (mHeaderContainerTranslation != 0) {
            ValueAnimator translationAnimation = ValueAnimator.ofInt(mHeaderContainerTranslation, 0);
            translationAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mHeaderContainerTranslation = (Integer) animation.getAnimatedValue();
                    mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
                }
            });
            translationAnimation.setDuration(250);
            translationAnimation.setInterpolator(new DecelerateInterpolator());
            translationAnimation.start();
        }
    }

    public void animateShowToolbarAlpha() {
        // Only a transparent header is faded. The running fade is cancelled first, and
        // setBackgroundColor installs a colour drawable whose alpha is then animated from 0 to 255
        // over 250 ms.
        if (mHeaderContainerIsTransparent) {
            if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                mToolbarColorAnimator.cancel();
            }

            int primaryColorFromTheme = appResources.getColor(R.color.theme_primary);
            mHeaderContainer.setBackgroundColor(primaryColorFromTheme);
            mHeaderContainer.getBackground().setAlpha(0);
            mToolbarColorAnimator = ValueAnimator.ofInt(0, 255);
            mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mHeaderContainer.getBackground().setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            mToolbarColorAnimator.setDuration(250);
            mToolbarColorAnimator.start();
            // The flag flips at the start of the fade, so a scroll during the fade already treats
            // the header as opaque.
            mHeaderContainerIsTransparent = false;
            setActionbarTitleVisibility(true);
        }
    }

    /**
     * Resets the header when a kiosk page is picked: full height, no translation, and the photo
     * scroll animated back to 0. With fadeActionbarTitle the header then turns transparent and its
     * title fades.
     */
    public void animateHeaderViewsOnKioskSelection(boolean fadeActionbarTitle) {
        animateHeaderContainerHeight();
        animateShowToolbarTranslation();
        if (mTopPhotoViewContainerScroll != 0) {
            if (mHeaderContainerIsTransparent) {
                // With a transparent header the photo scroll is clamped so the animation starts no
                // further up than the photo's own height.
                if (mTopPhotoViewContainerScroll < -mPhotoHeightPixels) {
                    mTopPhotoViewContainerScroll = -mPhotoHeightPixels;
                    mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
                }
            } else {
                // With an opaque header the animation starts where the photo's bottom meets the
                // header's bottom, e.g. photo 640 and header 357 give -283.
                mTopPhotoViewContainerScroll = -(mPhotoHeightPixels - mHeaderContainer.getHeight());
                mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
            }


            ValueAnimator offsetAnimation = ValueAnimator.ofInt(mTopPhotoViewContainerScroll, 0);
            offsetAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTopPhotoViewContainerScroll = (int) animation.getAnimatedValue();
                    mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
                }
            });
            offsetAnimation.setDuration(250);
            offsetAnimation.setInterpolator(new DecelerateInterpolator());
            offsetAnimation.start();
        }
        if (!mHeaderContainerIsTransparent && fadeActionbarTitle) {
            animateTransparentToolbar();
            fadeoutActionbarTitle();
        }
    }

    /**
     * Fades the header colour from opaque to transparent and sets the flag at once; the status bar
     * follows through setTransparentStatusBar.
     */
    protected void animateTransparentToolbar() {
        if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
            mToolbarColorAnimator.cancel();
        }

        mToolbarColorAnimator = ValueAnimator.ofInt(255, 0);
        mToolbarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderContainer.getBackground().setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        mToolbarColorAnimator.setDuration(250);
        mToolbarColorAnimator.start();
        mHeaderContainerIsTransparent = true;
        setTransparentStatusBar();
    }

    /**
     * Grows or shrinks the header to the first-item offset over 250 ms; each step goes through
     * setHeaderContainerHeight, which applies the grid override and the upper cap.
     */
    protected void animateHeaderContainerHeight() {
        final int fromHeight = mHeaderContainer.getHeight();
        final int toHeight = mOffSetToFirstKioskItem;
        if (fromHeight != toHeight) {
            ValueAnimator offsetAnimation = ValueAnimator.ofInt(fromHeight, toHeight);
            offsetAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animationValue = (int) animation.getAnimatedValue();
                    setHeaderContainerHeight(animationValue);
                }
            });
            offsetAnimation.setDuration(250);
            offsetAnimation.setInterpolator(new DecelerateInterpolator());
            offsetAnimation.start();
        }
    }

    /**
     * Shrinks the top photo from its current, e.g. full-screen, height to its normal height over
     * TOP_PHOTO_ANIMATION_DURATION ms.
     */
    protected void animateTopPhotoHeight() {
        final int fromHeight = mTopPhotoViewContainer.getHeight();
        final int toHeight = mPhotoHeightPixels;
        if (fromHeight != toHeight) {
            ValueAnimator offsetAnimation = ValueAnimator.ofInt(fromHeight, toHeight);
            offsetAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animationValue = (int) animation.getAnimatedValue();
                    setTopPhotoHeight(animationValue);
                }
            });
            offsetAnimation.setDuration(TOP_PHOTO_ANIMATION_DURATION);
            offsetAnimation.setInterpolator(new DecelerateInterpolator());
            offsetAnimation.start();
        }
    }

    protected void setHeaderContainerHeight(int height) {
        if (mHeaderContainer != null) {
            // Grid mode ignores the requested height and uses action bar plus status bar height.
            // Otherwise only an upper cap applies: with an offset of 600, a request for 800
            // becomes 600 and 300 stays 300.
            if (mKioskUseGridLayout) {
                height = ResourcesUtilities.getActionBarHeight() + mStatusBarHeight;
            } else if (height > mOffSetToFirstKioskItem) {
                height = mOffSetToFirstKioskItem;
            }
            FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            headerLayoutParams.height = height;
            mHeaderContainer.setLayoutParams(headerLayoutParams);
            L.v(TAG, "Header height set to " + height);
        }
    }

    protected void setTopPhotoHeight(int height) {
        FrameLayout.LayoutParams topPhotoLayoutParams = (FrameLayout.LayoutParams) mTopPhotoViewContainer.getLayoutParams();
        // Layout params are reassigned only on a real change, avoiding a layout pass when the
        // height is unchanged.
        if (topPhotoLayoutParams.height != height) {
            topPhotoLayoutParams.height = height;
            mTopPhotoViewContainer.setLayoutParams(topPhotoLayoutParams);
        }
    }

    public int getToolbarAndTabHeight() {
        final int toolbarHeight = ResourcesUtilities.getActionBarHeight();
        // Tabs add one action bar height only while visible. For example, 147 + 147 + 63 gives
        // 357, or 210 once the tabs are gone.
        final int tabHeight = mSlidingTabs.getVisibility() == View.VISIBLE ? ResourcesUtilities.getActionBarHeight() : 0;
        return toolbarHeight + tabHeight + mStatusBarHeight;
    }

    protected void initVariables() {
        // Must run after setContentView, since it looks up all views; the kiosk config is the
        // navigation item for this drawer entry.
        mConfig = AppConfig.getConfig().getNavigation().getItem(getNavDrawerItem());
        mId = mConfig.optString("id");
        mScaleFactor = getTopPhotoScale();
        mTopPhotoTranslation = getTopPhotoTranslation();
        mToolBar = getActionBarToolbar();
        // The toolbar's own background is set from a colour resource; the visible transparent or
        // opaque state comes from the header container's background.
        mToolBar.setBackgroundColor(appResources.getColor(R.color.invincible));
        mHeaderContainer = (RelativeLayout) findViewById(R.id.kiosk_header_container);
        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.kiosk_sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.kiosk_tab_indicator, android.R.id.text1);
        mOffSetToFirstKioskItem = appResources.getDimensionPixelSize(R.dimen.top_margin_to_kiosk_content);
        mSlidingTabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_selected_strip));
        mSlidingTabs.setPageOffsetListener(this);
        mTopPhotoView = (ImageView) findViewById(R.id.header_image);
        mTopPhotoViewContainer = (FrameLayout) findViewById(R.id.header_image_container);
        mAnimationDuration = getTopPhotoAnimationDuration();
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024; // in MB
        // Devices whose VM heap limit is at least 128 MB keep two pages on each side alive;
        // smaller heaps keep one.
        int offScreenPageLimit = maxMemory >= 128 ? 2 : 1;
        mViewPager = (HackyViewPager) findViewById(R.id.kiosk_view_pager);
        mViewPager.setOffscreenPageLimit(offScreenPageLimit);
        mProgressbar = (ProgressBar) findViewById(R.id.kiosk_download_progress_bar);
        // The display size is read once here and kept in static fields used for the photo, the
        // empty state and the region slide.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        mScreenHeight = screenSize.y;
        mScreenWidth = screenSize.x;
        mStatusBarHeight = ResourcesUtilities.getStatusBarHeight();
        setHeaderContainerPadding();
    }

    protected void setHeaderContainerPadding() {
        mHeaderContainer.setPadding(mHeaderContainer.getPaddingLeft(), mStatusBarHeight, mHeaderContainer.getPaddingRight(), mHeaderContainer.getPaddingBottom());
    }

    protected int getTopPhotoAnimationDuration() {
        // Duration is an integer resource times a float dimension, cut to an int: 20000 * 1.5 =
        // 30000 ms.
        TypedValue durationMultiplier = new TypedValue();
        appResources.getValue(R.dimen.top_photo_animation_duration_adjustment, durationMultiplier, true);
        float duration = appResources.getInteger(R.integer.top_photo_animation_duration) * durationMultiplier.getFloat();
        L.v(TAG, "Top photo animation duration " + duration);
        return (int) duration;
    }

    protected float getTopPhotoScale() {
        // Scale is the base float resource times an adjustment, e.g. 1.6 * 1.25 = 2.0.
        TypedValue scaleMultiplier = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale_adjustment, scaleMultiplier, true);
        TypedValue topPhotoScale = new TypedValue();
        appResources.getValue(R.dimen.top_photo_scale, topPhotoScale, true);
        float topPhotoScaleValue = topPhotoScale.getFloat() * scaleMultiplier.getFloat();
        L.v(TAG, "Top photo scaled by " + topPhotoScaleValue);
        return topPhotoScaleValue;
    }

    protected float getTopPhotoTranslation() {
        // Vertical shift of the panned photo: the sum of two dimension resources in pixels.
        return appResources.getDimension(R.dimen.top_photo_translation_y) + appResources.getDimension(R.dimen.top_photo_extra_translation);
    }


    protected void setTransparentStatusBar() {
        // Lollipop and later animate the status bar colour; KitKat sets the translucent flag
        // instead. Older versions change nothing and leave the flag as it was.
        if (!mStatusBarIsTransparent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UIHelper.animateStatusBarColor(getWindow(), R.color.theme_primary_dark, R.color.invincible);
                mStatusBarIsTransparent = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (window != null) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    mStatusBarIsTransparent = true;
                }
            }
        }
    }

    protected void setOpaqueStatusBar() {
        // Mirror of setTransparentStatusBar: animates to the dark theme colour or clears the
        // translucent flag, and runs only on a real switch.
        if (mStatusBarIsTransparent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UIHelper.animateStatusBarColor(getWindow(), R.color.invincible, R.color.theme_primary_dark);
                mStatusBarIsTransparent = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    mStatusBarIsTransparent = false;
                }
            }
        }
    }

    public void setActionbarTitleVisibility(boolean isVisible) {
        // Every TextView child of the toolbar, its title, is toggled; INVISIBLE keeps the layout
        // space so the toolbar does not reflow.
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
            if (mToolBar.getChildAt(i) instanceof TextView) {
                mToolBar.getChildAt(i).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    protected void fadeoutActionbarTitle() {
        // Skipped on the mobile edition, whose title stays visible. Elsewhere the title fades over
        // 400 ms and is then set invisible, so it does not pop back when the animation ends.
        if (!Application.isMobileEdition()) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setActionbarTitleVisibility(false);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            for (int i = 0; i < mToolBar.getChildCount(); i++) {
                if (mToolBar.getChildAt(i) instanceof TextView) {
                    mToolBar.getChildAt(i).startAnimation(animation);
                }
            }
        }
    }

    public void moveTopImage(float positionOffset) {
        // Only kiosks with a region picker slide the photo sideways while paging. The translation
        // shrinks to 0 as positionOffset rises toward 1.
        if (mHasRegionPicker) {
            float translateValue;
            if (Screen.isBigScreen()) {
                // On big screens the slide is cut to a third: width 1080 and offset 0.5 give 540
                // normally, or 178.2 here.
                translateValue = (mScreenWidth - (positionOffset * mScreenWidth)) * 0.33f;
            } else {
                translateValue = mScreenWidth - (positionOffset * mScreenWidth);
            }
            // Values under 2 px snap to 0, so the photo rests exactly in place at the end of the
            // swipe.
            if (translateValue < 2) {
                translateValue = 0;
            }
            mTopPhotoViewContainer.setTranslationX(translateValue);
        }
    }

    @Override
    public void pageScrolled(float positionOffset) {
        moveTopImage(positionOffset);
    }

    @Override
    public void newRegionSelected(int regionId, String regionName) {
        setSpinnerState(true);
        UserConfig.saveSelectedRegion(regionId, getKioskId());
        mHasTeasers = false;
        setTitle(regionName);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeLoadAdsTask();
            }
        }, 3000);

        mViewPagerPosition = 1;
        String rssUrlTemplate = appResources.getString(R.string.rss_url);
        // When the RSS URL template depends on customer or format arguments, the stored
        // last-download key is removed so the next load fetches the new region's feed.
        if (rssUrlTemplate.contains("customer") || rssUrlTemplate.contains("%s") || rssUrlTemplate.contains("%1$s")) {
            ReaderPreferenceUtilities.removePreferenceKey("com.velrotor.reader.full_rss_xml_last_downloaded_key" + FullRSS.xmlFileNameSuffix());
        }

        registerPushNotificationTitles();
        executeLoadKioskData(false, true, false);
    }

    private void registerReceivers() {
        // Follows power save changes: the pan stops when power save turns on and resumes when it
        // turns off.
        mPowerSaveModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                L.d(TAG, "Power save mode changed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (!powerManager.isPowerSaveMode()) {
                        startTopPhotoAnimation();
                    }
                    else {
                        stopTopPhotoAnimation();
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final IntentFilter intentFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            registerReceiver(mPowerSaveModeReceiver, intentFilter);
        }
    }


    protected Bundle createKioskTitleFragmentBundle(String[] titles,
                                                    boolean isSectionsUnderCoverCard, int tabPosition) {
        final Bundle bundle = new Bundle();
        bundle.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        bundle.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        bundle.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionsUnderCoverCard);
        bundle.putInt("extra_position", tabPosition);
        return bundle;
    }

    protected void createTitleKioskFragment() {
        // Title mode hides the pager and tabs and shows the single fragment placeholder.
        View kioskFragmentPlaceholder = findViewById(R.id.kiosk_fragment_placeholder);
        if (kioskFragmentPlaceholder != null) {
            kioskFragmentPlaceholder.setVisibility(View.VISIBLE);
        }
        mViewPager.setVisibility(View.GONE);
        mSlidingTabs.setVisibility(View.GONE);
        // Runs after the tabs are set GONE, so the offset is toolbar plus status bar height only.
        mOffSetToFirstKioskItem = getToolbarAndTabHeight();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(KIOSK_FRAGMENT_TAG);
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one is added only when none exists.
        if (fragment == null) {
            int position = 0;
            Bundle bundle = createKioskTitleFragmentBundle(mTitles, mIsSectionsUnderCoverCard, position);
            KioskTitleFragment kioskTitleFragment = getKioskTitleFragment(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.kiosk_fragment_placeholder, kioskTitleFragment, KIOSK_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    protected KioskTitleFragment getKioskTitleFragment(Bundle bundle) {
        return KioskTitleFragment.newInstance(bundle);
    }

    protected Bundle createKioskGridFragmentBundle(String[] titles, List<ProvisionalItem> provisionals,
                                                   boolean showArchiveButton, ProvisionalItem demoProvisional, boolean isSectionsUnderCoverCard, int tabPosition) {
        final Bundle bundle = new Bundle();
        bundle.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        bundle.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        bundle.putBoolean("com.velrotor.areader.enable_archive", showArchiveButton);
        bundle.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection", mConfig.optBoolean("grid_layout")));
        bundle.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionsUnderCoverCard);
        bundle.putInt("extra_position", tabPosition);
        if (provisionals != null) {
            ArrayList<ProvisionalItem> provisionalArrayList = new ArrayList<>(provisionals);
            bundle.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", provisionalArrayList);
        }
        return bundle;
    }

    protected void createGridKioskFragment() {
        // Fetches on the io scheduler and builds the grid fragment on the main thread. An empty
        // result or an error shows the empty-state watermark, and doFinally hides the spinner in
        // every case.
        getProvisionalRx().compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(provisionalKt -> {
                    final List<ProvisionalItem> provisionalList = provisionalKt.getProvisionalItems();
                    if (provisionalList.size() > 0) {
                        // commit throws IllegalStateException once the activity state is saved;
                        // the exception is logged and no fragment is added.
                        try {
                            View kioskFragmentPlaceholder = findViewById(R.id.kiosk_fragment_placeholder);
                            if (kioskFragmentPlaceholder != null) {
                                kioskFragmentPlaceholder.setVisibility(View.VISIBLE);
                            }
                            mViewPager.setVisibility(View.GONE);
                            mSlidingTabs.setVisibility(View.GONE);

                            // As in title mode, the tabs are hidden first, so this offset leaves
                            // out the tab height.
                            mOffSetToFirstKioskItem = getToolbarAndTabHeight();
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(KIOSK_FRAGMENT_TAG);
                            if (fragment == null) {
                                int position = 0;
                                Bundle bundle = createKioskGridFragmentBundle(mTitles, provisionalList, mConfig.optBoolean("archive", appResources.getBoolean(R.bool.archive)), mDemoProvisional, mIsSectionsUnderCoverCard, position);
                                KioskGridFragment kioskGridFragment = getKioskGridFragment(bundle);
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.kiosk_fragment_placeholder, kioskGridFragment, KIOSK_FRAGMENT_TAG);
                                transaction.commit();
                            }
                        } catch (IllegalStateException e) {
                            L.w(TAG, e.getMessage(), e);
                        }

                    } else {
                        showEmptyStateWaterMark();
                    }


                }, e -> showEmptyStateWaterMark());
    }

    protected KioskGridFragment getKioskGridFragment(Bundle bundle) {
        return KioskGridFragment.newInstance(bundle);
    }

    public void createAdapter(boolean smoothScrollToLatestKiosk) {
        L.v(TAG, "Creating new adapter");
        // A new adapter takes a fresh snapshot of the activity fields; it is then attached on the
        // UI thread.
        mPagerAdapter = getKioskFragmentPagerAdapter();
        finishAdapterSetup(smoothScrollToLatestKiosk);
    }

    private void finishAdapterSetup(final boolean smoothScrollToLatestKiosk) {
        // Runs on the UI thread because loads call it from the io scheduler. Unless a quick
        // restore is pending, the adapter is told not to restore old fragments and the photo
        // scroll is reset. Tabs are wired only for more than one page; a single page hides them.
        runOnUiThread(() -> {
            if (!mKeepAdapterState) {
                L.d(TAG, "Avoid adapter restore");
                mPagerAdapter.avoidRestore();
                scrollPhotoViewContainer(0, 0);
            } else {
                L.d(TAG, "Use adapter restore, due to orientation change");
                // The restore is used once; later rebuilds start fresh.
                mKeepAdapterState = false;
            }
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mViewPagerPosition, smoothScrollToLatestKiosk);
            if (mPagerAdapter.getCount() > 1) {
                mSlidingTabs.setViewPager(mViewPager);
                mSlidingTabs.registerPagerToUpdatePosition(mPagerAdapter);
                mSlidingTabs.setOnPageChangeListener(getPageChangeListener());
            } else {
                mSlidingTabs.setVisibility(View.GONE);
            }
            setSpinnerState(false);
        });
    }

    protected void recreateAdapter(boolean smoothScrollToLatestKiosk) {
        // Skips when the activity is already destroyed, since the fragment manager can no longer
        // take an adapter.
        if (isDestroyed()) {
            return;
        }
        try {
            // A non-empty static top-photo resource wins; otherwise the newest provisional's cover
            // URL is used.
            String postFix = appResources.getString(R.string.top_photo_static_image);
            if (TextUtils.isEmpty(postFix) && mListOfProvisionals.size() > 0) {
                ProvisionalKt.ProvisionalItem ProvisionalItem = mListOfProvisionals.get(0);
                postFix = ProvisionalItem.getCoverImageUrl();
            }
            final String topPhotoUrlPostfix = postFix;
            runOnUiThread(() -> {
                loadTopPhoto(topPhotoUrlPostfix);
                hideRefreshDataSnackbar();
            });
            // The flag is inverted here: a load with smoothScrollToLatestKiosk true, as in
            // onCreate, moves to the saved page without smooth scrolling.
            createAdapter(!smoothScrollToLatestKiosk);
        } catch (IllegalStateException e) {
            L.w(TAG, e.getMessage(), e);
        }
    }

    public void loadTopPhoto(String topPhotoUrl) {
        // Reloads only when the URL changed and the scrim alpha resource is above 0. Image and
        // background are cleared to the scrim colour first, so the old photo does not linger while
        // the new one loads.
        if ((mTopPhotoUrl == null || !mTopPhotoUrl.equals(topPhotoUrl))
                && ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha) > 0) {
            mTopPhotoUrl = topPhotoUrl;
            L.d(TAG, "Loading top photo: " + mTopPhotoUrl);
            mTopPhotoView.setImageDrawable(null);
            mTopPhotoView.setBackgroundColor(UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary)));
            // Requested through the application context, so the request is not tied to this
            // activity's Glide pause and resume calls.
            Glide.with(Application.getAppContext()).load(mTopPhotoUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    setupHeaderItem(resource);
                }
            });
        }
    }

    protected void setupHeaderItem(Drawable drawable) {
        // The first image builds the shared matrix from scale and vertical shift and switches to
        // matrix scaling. It starts the pan only on device year class above 2010 and outside power
        // save; the power save check applies only on Lollipop and later.
        mTopPhotoView.setImageDrawable(drawable);
        if (mMatrix == null) {
            mMatrix = new Matrix();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postTranslate(0, mTopPhotoTranslation);
            mTopPhotoView.setScaleType(ImageView.ScaleType.MATRIX);
            mTopPhotoView.setImageMatrix(mMatrix);
            // Only move the top photo on devices newer than 2010 that are not in power save mode
            if (YearClass.get(Application.getAppContext()) > 2010
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    || !((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode())) {
                stopTopPhotoAnimation();
                startMovingAnimationOfTopImage();
            }
        } else {
            // Later images keep the existing matrix and just resume the pan; the range from the
            // first image is kept.
            startTopPhotoAnimation();
        }
        final int overlayColor = UIHelper.scaleTopPhotoColorToDefaultBG(appResources.getColor(R.color.theme_primary));
        // The scrim fades in from 0 to the alpha resource over 1000 ms on every new image.
        ValueAnimator scrimAnimation = ValueAnimator.ofFloat(0f, ResourcesUtilities.getFloatValue(R.dimen.top_photo_scrim_alpha));
        scrimAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTopPhotoView.setColorFilter(UIHelper.makeTopPhotoScrimColorFilter(overlayColor,
                        (Float) animation.getAnimatedValue()));
            }
        });
        scrimAnimation.setDuration(1000);
        scrimAnimation.start();
        // With a full-screen start, the photo shrinks to its normal height after
        // TOP_PHOTO_FULLSCREEN_DURATION ms.
        if (mAnimateFullscreenTopPhoto) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTopPhotoHeight();
                }
            }, TOP_PHOTO_FULLSCREEN_DURATION);
        }
    }

    protected void executeLoadTemplatePackage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the thread pool and reads mListOfProvisionals as it stands then; only
                // the newest provisional is used.
                List<ProvisionalKt.ProvisionalItem> list = mListOfProvisionals;
                AbstractCatalogData abstractCatalogData = null;
                ProvisionalKt.ProvisionalItem ProvisionalItem = null;
                if (list != null && list.size() > 0) {
                    ProvisionalItem = mListOfProvisionals.get(0);
                    DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper();
                    abstractCatalogData = dbHelper.getCatalog(ProvisionalItem.getCustomer(), ProvisionalItem.getCatalog());
                }
                // A catalog already in the database loads its full article data into the shared
                // holder; otherwise only the template manifest is prepared.
                if (abstractCatalogData != null) {
                    ArticleDataHolder.getInstance().loadData(abstractCatalogData.getCustomer(), abstractCatalogData.getFolderId(), abstractCatalogData.getCatalog(), true, 1, true, true, true, null);
                } else if (ProvisionalItem != null) {
                    ArticleDataHolder articleDataHolder = ArticleDataHolder.getInstance();
                    // The manifest is loaded when none is held or its customer or folder differs;
                    // e.g. folder id 12 is compared as the string "12".
                    if (articleDataHolder.getTemplateManifest() == null || !ProvisionalItem.getCustomer().equals(articleDataHolder.getTemplateManifest().getCustomer()) ||
                            !Long.toString(ProvisionalItem.getFolderId()).equals(articleDataHolder.getTemplateManifest().getFolderId())) {
                        try {
                            articleDataHolder.setTemplateManifest(TemplateManifest.initTemplateManifest(ProvisionalItem.getCustomer(), Long.toString(ProvisionalItem.getFolderId())));
                            L.d(TAG, "Loaded template manifest to ArticleDataHolder");
                        } catch (FileNotFoundException e) {
                            // A missing manifest file is expected and only logged at debug level.
                            L.d(TAG, "Template manifest file not found");
                        } catch (IOException e) {
                            L.e(TAG, "IOException: " + e.getMessage(), e);
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showPushNotification() {
        Intent intent = getIntent();
        String title = "";
        String message = "";
        // A push message extra shows a dialog once. The title falls back to a resource string, and
        // the message extra is removed so a later onResume does not repeat it.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("com.velrotor.reader.push_notification_message") != null) {
            title = StringHelper.upperCaseFirstLetter(appResources.getString(R.string.google_push_messaging).toLowerCase());
            title = intent.getExtras().getString("com.velrotor.reader.push_notification_title", title);
            message = intent.getExtras().getString("com.velrotor.reader.push_notification_message", "");
            intent.removeExtra("com.velrotor.reader.push_notification_message");
        }
        if (message.length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            // Showing the message also cancels the status bar notification with the fixed id
            // passed below.
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1337);
        }
    }

    protected void showPullNotification() {
        // The last seen pull id is added as the ID parameter only when positive; for 0 an empty
        // value is given to replaceOptional.
        int id = ReaderPreferenceUtilities.getPreferencesInt("PULL_NOTIFICATION_ID", 0);
        String idParameter = (id > 0) ? "" + id : "";
        Replace urlReplacer = Replace.in(appResources.getString(R.string.url_pull_notification)).replaceOptional("ID", idParameter);
        final String url = URLHelper.enrichUrl(urlReplacer).format().toString();
        L.d(TAG, "showPullNotification url=" + url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Response response = null;
                try {
                    response = URLHelper.getHttpResponse(url);
                    // A response with an id of "null", or none, yields no message. Otherwise the
                    // id is stored so the next request sends it, and the message is returned; a
                    // parse error falls through to the catch and returns "".
                    String responseData = response.body().string();
                    L.d(TAG, "showPullNotification response=" + responseData);
                    if (responseData != null && responseData.length() > 0) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String id = jsonObject.optString("id", "null");
                        if ("null".equalsIgnoreCase(id)) {
                            return "";
                        }
                        ReaderPreferenceUtilities.setPreferenceValue("PULL_NOTIFICATION_ID", Integer.parseInt(id));
                        return jsonObject.getString("message");
                    }
                } catch (Exception e) {
                    L.d(TAG, e.getMessage() + ", url=" + url, e);
                } finally {
                    // The response is closed in every case, including after errors.
                    Utils.closeResponse(response);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is skipped when the message is empty or the activity is finishing or
                // destroyed by the time the request ends.
                if (result.length() > 0 && !isFinishingOrDestroyed()) {
                    new AlertDialog.Builder(KioskActivity.this)
                            .setTitle(R.string.notification_headline)
                            .setMessage(result)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void executeLoadAdsTask() {
        // A previous ads task is cancelled without interrupting; it checks isCancelled inside the
        // lock and skips its fetch.
        if (mLoadAdsTask != null) {
            mLoadAdsTask.cancel(false);
        }
        mLoadAdsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Locking on AdUtility.class lets only one ads fetch run at a time across
                    // tasks.
                    synchronized (AdUtility.class) {
                        if (!isCancelled()) {
                            AdUtility.fetchAds(AdUtility.getAdsUrl());
                        }
                    }
                } catch (IOException e) {
                    L.e(TAG, "Error downloading: " + e.getMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint("CheckResult")
    protected void executeUpdateCatalogAndTeasersTask() {
        // Runs only when teasers are on and the newest provisional has imported articles; the
        // update check runs on io and reports on the main thread.
        if (mListOfProvisionals.size() > 0) {
            ProvisionalItem provisional = mListOfProvisionals.get(0);
            if (mHasTeasers && provisional.isArticlesImported()) {
                final UpdateTeasersAndCatalogTask updateTeasersAndCatalogTask = new UpdateTeasersAndCatalogTask(provisional, teaserRepository);
                updateTeasersAndCatalogTask.checkForUpdates().compose(bindToLifecycle())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            L.d(TAG, "Has new data mask is " + integer);
                            if (integer > 0) {
                                // The mask is wrapped as a one-item list; a value that matches no
                                // single flag, e.g. 6, gets the generic new-content message.
                                showRefreshDataSnackbar(false, Collections.singletonList(integer));
                            }

                        }, e -> {
                            if (!(e instanceof CancellationException)) {
                                L.e(TAG, "Error while trying to get updates", e);
                            }

                        });
            }
        }
    }

    protected void showRefreshDataSnackbar(final boolean smoothScrollToLatestKiosk, List<Integer> newContentMask) {
        // The message is chosen by priority: video, then article teasers, then RSS, else generic.
        // The snackbar stays until dismissed, and its action rebuilds the adapter.
        String message = appResources.getString(R.string.new_content_available);
        if (newContentMask.contains(NEW_VIDEO_CONTENT)) {
            message = appResources.getString(R.string.new_video_available);
        } else if (newContentMask.contains(NEW_TEASER_CONTENT)) {
            message = appResources.getString(R.string.new_article_data_available);
        } else if (newContentMask.contains(NEW_RSS_CONTENT)) {
            message = appResources.getString(R.string.new_rss_available);
        }
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.refresh, view -> recreateAdapter(smoothScrollToLatestKiosk));
        mRefreshSnackbar = snackbar;
        mRefreshSnackbar.show();
    }

    protected void hideRefreshDataSnackbar() {
        // Only a showing or queued snackbar is dismissed and the reference cleared;
        // scrollKioskContent uses that reference to hide and show it again.
        if (mRefreshSnackbar != null && mRefreshSnackbar.isShownOrQueued()) {
            mRefreshSnackbar.dismiss();
            mRefreshSnackbar = null;
        }
    }

    protected void hideDemoCard() {
        // Runs once: when the demo is on and not yet marked downloaded, it sets the flag and
        // rebuilds the adapter.
        if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded")) {
            ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
            recreateAdapter(false);
        }
    }

    /**
     * Loads kiosk content. Any previous load is disposed; the region and its titles are settled;
     * provisionals are fetched; the optional loaders are merged; and their positive flags are
     * gathered into a list. An empty list with an existing adapter changes nothing. Without
     * autoRefresh, a change without new provisionals shows the refresh snackbar; anything else
     * rebuilds the adapter.
     */
    protected void executeLoadKioskData(final boolean smoothScrollToLatestKiosk, final boolean autoRefresh, final boolean refreshRegionContent) {
        if (loadingTask != null && !loadingTask.isDisposed()) {
            loadingTask.dispose();
        }

        L.d(TAG, "executeLoadKioskData, smoothScrollToCurrentItem="
                + smoothScrollToLatestKiosk
                + ", autoRefresh=" + autoRefresh
                + ", refreshRegionContent=" + refreshRegionContent);

        if (mHasRegionPicker && refreshRegionContent) {
            // The region is checked only when asked, so that a first start without a selection
            // falls back to the first region.
            verifySelectedRegion();
        }

        // A saved tab selection overrides the current position; with none stored the current
        // position is kept.
        mViewPagerPosition = UserConfig.getSelectedTab(getKioskId(), mViewPagerPosition);

        try {
            JSONObject regionObject = getSelectedRegion();
            if (regionObject != null) {
                JSONArray regionTitleStrings = regionObject.optJSONArray("titles");
                mTitles = JSONHelper.toStringArray(regionTitleStrings);
                final String regionTitle = regionObject.optString("title");
                // The title is posted to the handler so it is set after this call returns.
                mHandler.post(() -> setTitle(regionTitle));
            }
        } catch (Exception e) {
            L.d(TAG, "IOException: " + e.getMessage(), e);
            showErrorDialog(R.string.network_error);
            return;
        }

        // The load runs on the io scheduler, including the decision step, which is why
        // recreateAdapter and finishAdapterSetup switch to the UI thread themselves.
        loadingTask = getProvisionalRx().compose(bindToLifecycle())
                .flatMapPublisher(provisionalKt -> {

                    final List<ProvisionalItem> provisionalList = provisionalKt.getProvisionalItems();

                    Flowable<Integer> flowable = Flowable.empty();

                    // The list is replaced before the loaders below read it, so they use the fresh
                    // newest provisional.
                    if (checkForNewEntries(provisionalList)) {
                        flowable = flowable.mergeWith(Single.just(NEW_PROVISIONAL));
                        mListOfProvisionals = provisionalList;
                    }
                    if (!mListOfProvisionals.isEmpty()) {
                        ProvisionalItem newestProvisional = mListOfProvisionals.get(0);
                        // Teaser cards need imported articles in the newest issue or, failing
                        // that, the second one.
                        if (mConfig.optBoolean("show_teaser_cards", appResources.getBoolean(R.bool.use_teaser_cards_in_kiosk))) {
                            if (newestProvisional.isArticlesImported()) {
                                mHasTeasers = true;
                            } else if (mListOfProvisionals.size() > 1 && mListOfProvisionals.get(1).isArticlesImported()) {
                                mHasTeasers = true;
                            }
                        }
                        if (appResources.getBoolean(R.bool.enable_narrated_articles)) {
                            // Narrated articles only set mShowAudioTab; they add no flag.
                            flowable = flowable.mergeWith(getNarratedArticlesTask(newestProvisional));
                        }
                    }
                    // Video defaults to on when the playlist id resource is non-empty.
                    if (mConfig.optBoolean("show_video", !TextUtils.isEmpty(appResources.getString(R.string.youtube_playlist_id)))) {
                        flowable = flowable.mergeWith(getYoutubeLoadingTaskRx());
                    }
                    if (appResources.getBoolean(R.bool.rss_enabled)) {
                        flowable = flowable.mergeWith(getRssLoadingTaskRx());
                    }
                    // The demo is loaded at most once while unset; once downloaded or turned off,
                    // mDemoProvisional is cleared.
                    if (mConfig.optBoolean("demo_issue", appResources.getBoolean(R.bool.demo_issue)) && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
                        if (mDemoProvisional == null) {
                            flowable = flowable.mergeWith(getDemoLoadingTaskRx());
                        }
                    } else {
                        mDemoProvisional = null;
                    }
                    // Zeros from the loaders are filtered out and the rest collected in completion
                    // order, e.g. [1, 8] for new issues plus new RSS.
                    return flowable;
                })
                .filter(integer -> integer > 0)
                .toList()
                .flatMapCompletable(newDataMask -> {
                    // Continues when provisionals exist or the config defines tabs. Example:
                    // onResume finds only new RSS, giving [8] with an adapter present, so the
                    // snackbar offers a refresh.
                    if (mListOfProvisionals != null && mListOfProvisionals.size() > 0 || mConfig.has("tabs")) {
                        if (newDataMask.isEmpty() && mPagerAdapter != null) {
                            L.d(TAG, "No new data");
                        } else {
                            final boolean hasNewProvisional = newDataMask.contains(NEW_PROVISIONAL);
                            if (!autoRefresh && !hasNewProvisional && mPagerAdapter != null) {
                                showRefreshDataSnackbar(smoothScrollToLatestKiosk, newDataMask);
                            } else {
                                recreateAdapter(smoothScrollToLatestKiosk);
                            }
                        }
                        // Reads the first content tab, index 1 with a region picker and 0 without,
                        // to fix a stale "tomorrow" title.
                        KioskFragment kioskFragment = mPagerAdapter != null ? (KioskFragment) mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0) : null;
                        // Also recreate adapter if the first tab is still titled "tomorrow" although the newest provisional is today's
                        String tomorrow = appResources.getString(R.string.tomorrow);
                        // Rebuilds when that tab still says "tomorrow" but the newest
                        // provisional's publication date equals today's date.
                        if (kioskFragment != null && tomorrow.equals(kioskFragment.getTitle()) && DateHelper.getTodaysDate().equals(mListOfProvisionals.get(0).getPublicationDate())) {
                            L.d(TAG, "Recreating adapter due to wrong Tomorrow title in tab");
                            recreateAdapter(smoothScrollToLatestKiosk);
                        }
                    } else {
                        L.w(TAG, "Unable to load provisionals");
                        showEmptyStateWaterMark();
                    }
                    return Completable.complete();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> setSpinnerState(false))
                .subscribe(() -> {
                            // After a finished load the template package is prepared, teaser
                            // updates are checked and a pending auto-delete hint is shown.
                            L.d(TAG, "Done loading kiosk data");
                            executeLoadTemplatePackage();
                            executeUpdateCatalogAndTeasersTask();
                            showAutoDeleteSuggestionMessage();
                        },
                        e -> {
                            // CancellationException comes from a cancelled load and is ignored;
                            // other errors show the network error dialog.
                            if (!(e instanceof CancellationException)) {
                                L.e(TAG, "getProvisionalRx error " + e.getMessage(), e);
                                showErrorDialog(R.string.network_error);
                            }
                        }
                );
    }


    protected void registerPushNotificationTitles() {
        // The joined titles are always stored; the server call happens only when a push
        // registration id exists.
        ReaderPreferenceUtilities.setPreferenceValue("push_titles", getPushNotificationTitles());
        final String registrationId = CloudMessagingUtilities.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            // A previous registration is cancelled without interrupting, and the new task checks
            // cancellation and activity state before sending.
            if (mRegisterPushTask != null) {
                mRegisterPushTask.cancel(false);
            }
            mRegisterPushTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!isCancelled() && !isFinishingOrDestroyed()) {
                        CloudMessagingUtilities.sendRegisterNotification(registrationId);
                    }
                    return null;
                }
            }.execute();
        }
    }

    protected String getPushNotificationTitles() {
        List<String> titleList = UserConfig.getAllTitles();
        // All titles known to UserConfig, joined with commas.
        return StringHelper.join(titleList, ",");
    }

    protected void showEmptyStateWaterMark() {
        // Runs on the UI thread because failed loads call it from the io scheduler; the top
        // padding leaves room for the photo, e.g. 1920 / 3 = 640.
        runOnUiThread(() -> {
            View emptyStateLayout = findViewById(R.id.kiosk_empty_state_layout);
            if (emptyStateLayout != null) {
                emptyStateLayout.setVisibility(View.VISIBLE);
                final int divisor = appResources.getInteger(R.integer.top_photo_height_divider);
                emptyStateLayout.setPadding(0, mScreenHeight / divisor, 0, 0);
                TextView emptyStateTextView = (TextView) findViewById(R.id.no_kiosk_items_text);
                if (emptyStateTextView != null) {
                    emptyStateTextView.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_publications));
                }
            }
        });
    }

    protected void openRssDetailActivity(FullRSS rssItem, ArrayList<FullRSS> rssItems) {
        // The viewer gets the full list and the GUID to open; its result comes back as
        // RC_VIEW_RSS.
        Intent intent = new Intent(this, RssDetailActivity.class);
        intent.putExtra("extra_rss_guid", rssItem.getGUID());
        intent.putExtra("extra_rss_list", rssItems);
        startActivityForResult(intent, RC_VIEW_RSS);
    }

    protected void openRssItem(FullRSS rssItem, ArrayList<FullRSS> rssItems) {
        // In link mode a valid http URL opens in the in-app web view or an external app. If no app
        // can handle it, the detail screen opens instead. The item is marked read and the teasers
        // refresh either way.
        if (appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(rssItem.getUrl())) {
            try {
                TrackingUtilities.INSTANCE.trackRSS(rssItem);
                if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)) {
                    WebActivity.openWebActivity(this, rssItem.getUrl(), Application.getVR().getString(R.string.rss));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rssItem.getUrl())));
                }
            } catch (ActivityNotFoundException e) {
                openRssDetailActivity(rssItem, rssItems);
            }
            rssItem.hasBeenRead();
            updateRssTeasers();
        } else {
            // Outside link mode the detail screen opens only for an item that equals one in
            // mRssItems.
            for (int i = 0; i < mRssItems.size(); i++) {
                if (mRssItems.get(i).equals(rssItem)) {
                    openRssDetailActivity(rssItem, rssItems);
                    return;
                }
            }
        }
    }

    protected void updateArticleTeasers() {
        // Refreshes only the current page, and only if it implements IKioskContentFragment.
        if (mPagerAdapter != null) {
            int pos = mViewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(pos);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) fragment).updateArticleTeasers();
            }
        }
    }

    protected void updateRssTeasers() {
        // Same lookup as updateArticleTeasers, calling the RSS refresh instead.
        if (mPagerAdapter != null) {
            int pos = mViewPager.getCurrentItem();
            Fragment fragment = mPagerAdapter.getRegisteredFragment(pos);
            if (fragment != null && fragment instanceof IKioskContentFragment) {
                ((IKioskContentFragment) fragment).updateRssTeasers();
            }
        }
    }

    protected void verifySelectedRegion() {
        // Find a region if the user has not selected one
        JSONObject regionObject = getSelectedRegion();
        // With no valid selection, the picker tab is shown with the toolbar and the first region
        // is stored, so the following load has titles. Push titles are then registered again.
        if (regionObject == null) {
            // Showing region picker, make sure to show the toolbar
            mViewPagerPosition = 0;
            runOnUiThread(() -> animateShowToolbar());
            // User has not selected anything. Choose first one.
            JSONArray regionsJSONArray = mConfig.optJSONArray("regions");
            if (regionsJSONArray != null && regionsJSONArray.length() > 0) {
                JSONObject region = regionsJSONArray.optJSONObject(0);
                if (region != null) {
                    UserConfig.saveSelectedRegion(region.optInt("id"), mConfig.optString("id"));
                }
            }
            registerPushNotificationTitles();
        }

    }

    protected void showAutoDeleteSuggestionMessage() {
        // The hint shows once per set flag: the flag is removed before the dialog, and both
        // buttons record that the message was shown.
        if (ReaderPreferenceUtilities.getPreferenceBoolean("auto_delete_suggestion_display_message", false)) {
            ReaderPreferenceUtilities.removePreferenceKey("auto_delete_suggestion_display_message");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            String issueName = appResources.getString(R.string.defaultPublicationsTerm);
            alertDialog.setTitle(StringHelper.upperCaseFirstLetter(appResources.getString(R.string.warning_on_number_of_downloads_title, issueName)));
            alertDialog.setCanceledOnTouchOutside(false);
            issueName = appResources.getString(R.string.defaultPublicationsTerm);
            // The message receives the catalog count from resources and the publications term
            // twice.
            int deletionCount = appResources.getInteger(R.integer.auto_delete_suggestion_message_catalog_count);
            alertDialog.setMessage(appResources.getString(R.string.warning_on_number_of_downloads, deletionCount, issueName, issueName));
            // Show me
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, appResources.getString(R.string.show_me).trim(), new DialogInterface.OnClickListener() {
                // The positive button opens settings with the auto-delete section requested
                // through an extra.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
                    Intent showSettingsIntent = new Intent( KioskActivity.this, SettingsActivity.class);
                    showSettingsIntent.putExtra("extra_open_auto_delete", true);
                    startActivity(showSettingsIntent);
                }
            });

            // Cancel
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appResources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ReaderPreferenceUtilities.applyPreferenceValue("auto_delete_suggestion_message_shown", true);
                }
            });
            alertDialog.show();
        }
    }


    protected void cancelLoadTask() {
        // Cancels only a task that exists, is not finished and is not already cancelled; the
        // running body is not interrupted.
        if (mLoadDataTask != null && mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED && !mLoadDataTask.isCancelled()) {
            mLoadDataTask.cancel(false);
        }
    }

    public String getKioskId() {
        return mId;
    }

    @Override
    public void scrollContent(int position, int scroll, int delta) {
        // Scrolls from off-screen pages kept alive by the pager are ignored; only the current page
        // moves the header.
        if (position == mViewPagerPosition) {
            scrollKioskContent(scroll, delta);
        } else {
            L.v(TAG, "Ignoring scroll from fragment at position " + position);
        }
    }

    public void scrollKioskContent(int scroll, int delta) {
        // The region picker tab does not scroll the header
        if (mHasRegionPicker && mViewPager.getCurrentItem() == 0) {
            // The picker tab does not scroll the header.
            return;
        }
        // Scrolling down, with a positive delta, hides the refresh snackbar; scrolling back up
        // shows it again.
        if (mRefreshSnackbar != null) {
            if (delta > 0) {
                mRefreshSnackbar.dismiss();
            } else {
                mRefreshSnackbar.show();
            }
        }
        // Photo parallax first, then header height and translation.
        scrollPhotoViewContainer(scroll, delta);
        scrollHeaderContent(scroll, delta);
    }

    protected void scrollPhotoViewContainer(int scroll, int delta) {
        // The photo only moves up: a scroll of 100 gives -100 and a translation of -80, and an
        // overscroll below 0 is clamped to 0.
        mTopPhotoViewContainerScroll = -scroll;
        if (mTopPhotoViewContainerScroll > 0) {
            mTopPhotoViewContainerScroll = 0;
        }
        mTopPhotoViewContainer.setTranslationY(mTopPhotoViewContainerScroll * 0.8f);
    }

    public void scrollHeaderContent(int scroll, int delta) {
        // Two regimes, using the distance from the top to the first item, e.g. offset 600 and a
        // minimum of 357. Scroll 100 gives 500: the header grows to 500, turns transparent and has
        // no translation. Scroll 300 gives 300: the header is collapsed to 357 and slides with the
        // delta.
        final int firstItemPositionRelativeToTopPanel = mOffSetToFirstKioskItem - scroll;
        int minHeight = getToolbarAndTabHeight();
        if (firstItemPositionRelativeToTopPanel >= minHeight) {
            L.v(TAG, "First item is still further down than the standard toolbar + tab height");
            // Returning above the threshold clears the solid look: colour, title, status bar, and
            // the pan resumes.
            if (!mHeaderContainerIsTransparent) {
                animateTransparentToolbar();
                fadeoutActionbarTitle();
                setTransparentStatusBar();
                startTopPhotoAnimation();
            }

            if (firstItemPositionRelativeToTopPanel < minHeight) {
                setHeaderContainerHeight(minHeight);
            } else {
                setHeaderContainerHeight(firstItemPositionRelativeToTopPanel);
            }

            mHeaderContainerTranslation = 0;
        } else {
            final boolean isSlidingTabsVisible = mSlidingTabs.getVisibility() == View.VISIBLE;
            final int statusBarAndTabHeight = mStatusBarHeight + (isSlidingTabsVisible ? ResourcesUtilities.getActionBarHeight() : 0);
            // Once the first item passes under the status bar and tabs, e.g. 63 + 147 = 210, the
            // status bar and header become opaque and the pan stops to save work behind a solid
            // header.
            if (firstItemPositionRelativeToTopPanel < statusBarAndTabHeight) {
                setOpaqueStatusBar();
                if (mHeaderContainerIsTransparent) {
                    if (mToolbarColorAnimator != null && mToolbarColorAnimator.isRunning()) {
                        mToolbarColorAnimator.cancel();
                    }
                    mHeaderContainer.setBackgroundColor(appResources.getColor(R.color.theme_primary));
                    setActionbarTitleVisibility(true);
                    mHeaderContainerIsTransparent = false;
                    stopTopPhotoAnimation();
                }
            }
            // In the collapsed regime the header is fixed at the minimum height.
            final int newHeight = minHeight;
            final int oldHeight = mHeaderContainer.getHeight();
            if (oldHeight != newHeight) {
                setHeaderContainerHeight(newHeight);
                if (firstItemPositionRelativeToTopPanel > 0) {
                    // When the header grows while the first item is below the top, the translation
                    // drops by the growth so the header bottom stays put: old 300 and new 357 give
                    // -57.
                    mHeaderContainerTranslation -= (newHeight - oldHeight);

                }
            }
            // A positive delta pushes the header up and a negative one pulls it back.
            mHeaderContainerTranslation -= delta;

            // Clamped so the header never moves below its rest position or further up than its own
            // height.
            if (mHeaderContainerTranslation > 0) {
                mHeaderContainerTranslation = 0;
            }

            if (-mHeaderContainerTranslation > mHeaderContainer.getHeight()) {
                mHeaderContainerTranslation = -mHeaderContainer.getHeight();
            }
        }
        mHeaderContainer.setTranslationY(mHeaderContainerTranslation);
    }

    protected boolean isFirstFragmentFirstProvisional(List<ProvisionalItem> listOfNewProvisionals) {
        // Uses the first content tab, index 1 with a region picker. Returns false only when that
        // tab shows a provisional whose catalog differs from the new list's first one; any missing
        // piece returns true.
        Fragment fragmentAtPositionZero = mPagerAdapter.getRegisteredFragment(mHasRegionPicker ? 1 : 0);
        if (fragmentAtPositionZero != null && fragmentAtPositionZero instanceof IKioskContentFragment) {
            ProvisionalItem provisionalAtPositionZero = ((IKioskContentFragment) fragmentAtPositionZero).getProvisional();
            if (listOfNewProvisionals == null || listOfNewProvisionals.size() <= 0 || provisionalAtPositionZero == null) {
                return true;
            }
            int currentCatalog = listOfNewProvisionals.get(0).getCatalog();
            if (currentCatalog == provisionalAtPositionZero.getCatalog()) {
                return true;
            }
            L.d(TAG, "First fragment did not have first provisional");
            return false;
        }
        return true;
    }

    @Override
    public void sameRegionSelected() {
        // Re-picking the current region just moves to the first content tab without reloading.
        mViewPagerPosition = 1;
        mViewPager.setCurrentItem(1, true);
    }

    protected void startMovingAnimationOfTopImage() {
        // Pans from the image's left edge until its right edge meets the screen edge. An 800 px
        // wide image at scale 2 spans 0 to 1600, and on a 1080 px screen the pan runs from 0 to
        // -520.
        updateDisplayRect();
        float from = mDisplayRect.left;
        float to = mDisplayRect.left - (mDisplayRect.right - Application.getVR().getDisplayMetrics().widthPixels);
        animate(from, to);
    }

    private void animate(float from, float to) {
        // The animation loops forever, reversing at each end at a linear speed. It is created
        // every time but started only when system animations are on and the duration resource is
        // above 0.
        mImageMovingAnimation = ValueAnimator.ofFloat(from, to);
        mImageMovingAnimation.setInterpolator(new LinearInterpolator());
        // The listener writes into the shared mMatrix, so the pan and setupHeaderItem use the same
        // matrix.
        mImageMovingAnimation.addUpdateListener(new TopPhotoAnimatorUpdateListener(mMatrix, mTopPhotoView, mScaleFactor, mTopPhotoTranslation));
        mImageMovingAnimation.setDuration(mAnimationDuration);
        mImageMovingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mImageMovingAnimation.setRepeatMode(ValueAnimator.REVERSE);
        if (mAnimationEnabled && appResources.getInteger(R.integer.top_photo_animation_duration) > 0) {
            mImageMovingAnimation.start();
        }
    }

    private void updateDisplayRect() {
        // Needs a drawable on the photo view; the bounds are mapped through the current matrix, so
        // scale and shift are included.
        mDisplayRect.set(0, 0, mTopPhotoView.getDrawable().getIntrinsicWidth(), mTopPhotoView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    protected void startTopPhotoAnimation() {
        // Uses the same conditions as animate: a stopped pan starts from the beginning, while a
        // running but paused one resumes on KitKat and later.
        if (mImageMovingAnimation != null && mAnimationEnabled && appResources.getInteger(R.integer.top_photo_animation_duration) > 0) {
            if (!mImageMovingAnimation.isRunning()) {
                mImageMovingAnimation.start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mImageMovingAnimation.resume();
            }
        }
    }

    protected void stopTopPhotoAnimation() {
        if (mImageMovingAnimation != null) {
            // Pause keeps the position on KitKat and later; older versions cancel, so the next
            // start restarts the pan.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mImageMovingAnimation.cancel();
            } else {
                mImageMovingAnimation.pause();
            }
        }
    }

    /**
     * Snapshot of activity state for the pager adapter: each field copies the activity's value
     * when the object is built, and lists are copied by reference. Later reassignments of the
     * activity fields are not seen until a new adapter is created.
     */
    public class KioskFragmentPagerAdapterArguments {
        public final JSONObject mConfigArg = mConfig;
        public final List<ProvisionalItem> mListOfProvisionalsArg = mListOfProvisionals;
        public final boolean mHasTeasersArg = mHasTeasers;
        public final List<FullRSS> mRssItemsArg = mRssItems;
        public final List<YoutubeContentItem> mYouTubeItemsArg = mYouTubeItems;
        public final boolean mKioskHaveRegionPickerArg = mHasRegionPicker;
        public final int mOffSetToFirstKioskItemArg = mOffSetToFirstKioskItem;
        public final int mStartPositionOfKioskViewArg = mViewPagerPosition;
        public final ProvisionalItem mDemoProvisionalArg = mDemoProvisional;
        public final boolean mIsSectionsUnderCoverCardArg = mIsSectionsUnderCoverCard;
        public final boolean mShowNarratedArticleTabArg = mShowAudioTab;
        public final boolean mShowAudioUniverseTabArg;

        {
            // The audio universe tab appears only when the podcast-tab resource is on and the app
            // config has an audio configuration.
            final boolean hasAudio = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getConfig()) != null;
            mShowAudioUniverseTabArg = appResources.getBoolean(R.bool.show_podcast_tab_in_kiosk_view_pager)
                    && hasAudio;
        }
    }
}
