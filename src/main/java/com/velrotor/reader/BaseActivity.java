package com.velrotor.reader;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.mvvm.core.DialogHelper;
import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the reader: the action bar toolbar that hides while a list scrolls, the spinner,
 * the navigation items of the app configuration, network changes, and opening an issue.
 */
public abstract class BaseActivity extends BaseKtActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = BaseActivity.class.toString();

    /** The navigation item (its id in the app configuration) that a screen shows. */
    public static final String EXTRA_NAV_DRAWER_ITEM = "com.velrotor.reader.nav_drawer_item";

    private static final int TOOLBAR_ANIMATION_DURATION = 200;

    /** The reader preference of automatic downloads (the settings' switch). */
    private static final String USE_AUTO_DOWNLOAD = "com.velrotor.reader.use_auto_download";

    /** The request code the screens read the login and buy screen's answer by. */
    public static final int LOGIN_BUY_REQUEST_CODE = 9001;

    public AuthenticateManager authenticateManager;

    public KioskRepository kioskRepository;

    /** Whether the status bar colour follows the toolbar when it hides. */
    public boolean mAnimateStatusBarColorWhenHidingToolBar = true;

    /** Which ways of getting access the login and buy screen offers (set by the kiosk's configuration). */
    protected boolean mSupportsLogin = true;

    protected boolean mSupportsSubscriptionNumber = true;

    protected boolean mSupportsBuy = true;

    protected boolean mSupportsVoucher = true;

    /** Google's saved passwords (Smart Lock), which the kiosk asks for the reader's login. */
    protected GoogleApiClient mCredentialsClient;

    private Toolbar mActionBarToolbar;

    private DrawerLayout mDrawerLayout;

    private final List<View> mHideableHeaderViews = new ArrayList<View>();

    private boolean mToolbarShown = true;

    private BroadcastReceiver mNetworkReceiver;

    private Boolean mNetworkAvailable;

    /** The floating audio player over the screen's content, where it shows one. */
    private View mAudioOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast needs the manifest's application class to be Application or a subclass of it.
        authenticateManager = ((Application) getApplication()).getAuthenticateManager();
        kioskRepository = GenericComponentWrapper.Companion.getGenericComponent(getApplication()).kioskRepository();
        // The client is only built here. A successful connection and a suspension do nothing, and
        // a failure is only logged.
        mCredentialsClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        L.d(TAG, "Saved passwords not available: " + result);
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    private DrawerLayout getDrawerLayout() {
        // Looked up once it is needed. It stays null for layouts without drawer_layout and is
        // looked up again on the next call.
        if (mDrawerLayout == null) {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        return mDrawerLayout;
    }

    public boolean isNavDrawerOpen() {
        // getDrawerLayout() fills mDrawerLayout, so the field read next is the same non-null view.
        return getDrawerLayout() != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openNavDrawer() {
        if (getDrawerLayout() != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNavDrawer() {
        if (getDrawerLayout() != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so broadcasts arrive
        // only while the screen shows.
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean available = NetworksUtility.isNetworkAvailable();
                // Connectivity broadcasts are sticky, so the first one after registering only
                // records the state. mNetworkAvailable outlives a pause, so a change that happened
                // while paused is reported on the next resume.
                if (mNetworkAvailable != null && mNetworkAvailable != available) {
                    networkChangedState(available);
                }
                mNetworkAvailable = available;
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            // Cleared so that a later onPause does not unregister the same receiver twice.
            mNetworkReceiver = null;
        }
        super.onPause();
    }

    /** Called when the network comes or goes while the screen shows. */
    protected void networkChangedState(boolean networkAvailable) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Sets the toolbar up as soon as the content is set, so subclasses can use
        // getSupportActionBar() right after setContentView.
        getActionBarToolbar();
    }

    /** The toolbar of the layout (id toolbar_actionbar), set as the action bar. */
    public Toolbar getActionBarToolbar() {
        // Kept once found. A layout without toolbar_actionbar leaves it null, and it is looked up
        // again on the next call.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                if (getNavigationIcon() != 0) {
                    mActionBarToolbar.setNavigationIcon(getNavigationIcon());
                }
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    /** The toolbar's navigation icon, or 0 for none. */
    protected int getNavigationIcon() {
        return 0;
    }

    /** Whether the floating audio player shows over this screen. */
    public boolean getShowFloatingAudioView() {
        return true;
    }

    /** Shows or hides the screen's progress spinner. */
    public void setSpinnerState(boolean state) {
    }

    /** The id of the navigation item of this kind of screen. */
    protected String getSelfNavDrawerItem() {
        return null;
    }

    /** The navigation item this screen shows: the one it was started for, else its own. */
    public String getNavDrawerItem() {
        // The extra wins, so a screen opened from a drawer item keeps that item selected even when
        // several items share one screen class.
        String item = getIntent().getStringExtra(EXTRA_NAV_DRAWER_ITEM);
        return item != null ? item : getSelfNavDrawerItem();
    }

    /** Goes to the navigation item at this position of the app configuration. */
    public void goToNavDrawerItem(int position) {
        JSONObject item = AppConfig.getConfig().getNavigation().getItem(position);
        if (item == null) {
            L.w(TAG, "No navigation item " + position);
            return;
        }
        String id = item.optString("id");
        // Choosing the item already shown starts no new screen.
        if (id.equals(getNavDrawerItem())) {
            return;
        }
        // optString gives "" for a missing type, never null, so such an item falls through to the
        // kiosk.
        Intent intent = new Intent(this, screenOfNavDrawerItem(item.optString("type")));
        intent.putExtra(EXTRA_NAV_DRAWER_ITEM, id);
        startActivity(intent);
        // Switching between drawer items shows no transition animation.
        overridePendingTransition(0, 0);
    }

    /** The screen of a navigation item's type; a kiosk for "kiosk" and any other type. */
    private static Class<?> screenOfNavDrawerItem(String type) {
        switch (type) {
            case "library":
                return LibraryActivity.class;
            case "bookmarks":
                return BookmarksActivity.class;
            case "archive_search":
                return ArchiveSearchActivity.class;
            case "rss":
                return RssActivity.class;
            case "youtube":
                return YoutubeOverviewActivity.class;
            case "audio":
                return AudioUniverseActivity.class;
            default:
                return KioskActivity.class;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the content view already exists when the drawer and the audio
        // player look up their views.
        setupNavDrawer();
        setupFloatingAudioPlayer();
    }

    /** Adds the floating audio player at the bottom of the content frame; its model shows it while audio plays. */
    private void setupFloatingAudioPlayer() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (!getShowFloatingAudioView() || content == null) {
            return;
        }
        // Inflated with the content frame's layout params but not attached. It is added last, so
        // it is drawn above the content.
        mAudioOverlay = getLayoutInflater().inflate(R.layout.floating_audio_player, content, false);
        content.addView(mAudioOverlay);
        new ViewModelProvider(this, CoreComponentWrapper.Companion.getCoreComponent(getApplication()).viewModelFactory())
                .get(FloatingAudioPlayerViewModel.class).onAttach(new DialogHelper(this), mAudioOverlay);
    }

    /** Fills the screen's navigation drawer, where it has one, with the app configuration's navigation items. */
    private void setupNavDrawer() {
        ViewGroup drawer = (ViewGroup) findViewById(R.id.navdrawer);
        if (drawer == null) {
            return;
        }
        LinearLayout items = new LinearLayout(this);
        items.setOrientation(LinearLayout.VERTICAL);
        AppConfig.Navigation navigation = AppConfig.getConfig().getNavigation();
        for (int i = 0; i < navigation.getCount(); i++) {
            // The row's index is the same position that goToNavDrawerItem passes to getItem.
            final int position = i;
            JSONObject item = navigation.getItem(i);
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, items, false);
            row.setText(item.optString("title"));
            // Only the row whose id equals this screen's item is marked as selected.
            row.setSelected(item.optString("id").equals(getNavDrawerItem()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeNavDrawer();
                    goToNavDrawerItem(position);
                }
            });
            items.addView(row);
        }
        // The debug row always comes after the configured items.
        if (DebugPrefsUtil.showDebugMenu) {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, items, false);
            row.setText(R.string.debug_settings_title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeNavDrawer();
                    startActivity(new Intent(BaseActivity.this, DebugSettingsActivity.class));
                }
            });
            items.addView(row);
        }
        // Cleared first so that building the drawer again replaces the rows rather than appending
        // them.
        drawer.removeAllViews();
        drawer.addView(items);
    }

    /** Opens a deep link of the app's own scheme. */
    public void handleDeepLinking(Intent intent) {
        // The link goes through the splash screen with its action and data. Extras are not carried
        // over.
        Intent target = new Intent(this, SplashScreenActivity.class);
        target.setAction(intent.getAction());
        target.setData(intent.getData());
        startActivity(target);
    }

    /** The saved login changed: screens that show the user's state refresh it. */
    protected void updateNavDrawerOnUpdatedCredentials() {
    }

    /** Hides the toolbar while the list scrolls down and shows it again when it scrolls up. */
    public void enableToolBarAutoHide(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // With the default threshold of 0, any vertical scroll moves the toolbar. A
                // negative dy (scrolling up) shows it, and a positive dy hides it.
                if (Math.abs(dy) > getToolBarAutoHideItemThreshold()) {
                    onToolBarAutoShowOrHide(dy < 0);
                }
            }
        });
    }

    /** How far a list scrolls in one step before the toolbar follows. */
    protected int getToolBarAutoHideItemThreshold() {
        return 0;
    }

    /** Starts the toolbar's auto hiding anew, shown. */
    protected void initToolBarAutoHide() {
        // Setting the flag to false keeps the equality check below from skipping the call, so the
        // toolbar is always animated into view.
        mToolbarShown = false;
        onToolBarAutoShowOrHide(true);
    }

    /** A view that hides and shows with the toolbar (e.g. the header bar around it). */
    protected void registerHideableHeaderView(View view) {
        if (view != null && !mHideableHeaderViews.contains(view)) {
            mHideableHeaderViews.add(view);
        }
    }

    /** Shows or hides the toolbar and the views registered with it. */
    protected void autoShowOrHideToolBar(boolean show) {
        onToolBarAutoShowOrHide(show);
    }

    protected void onToolBarAutoShowOrHide(boolean shown) {
        // Repeated calls in the same direction return here, so a scroll does not start a new
        // animation on every event.
        if (shown == mToolbarShown) {
            return;
        }
        mToolbarShown = shown;
        List<View> views = new ArrayList<View>(mHideableHeaderViews);
        // The toolbar itself moves only while no header view is registered. Once views are
        // registered, only they move.
        if (mActionBarToolbar != null && views.isEmpty()) {
            views.add(mActionBarToolbar);
        }
        for (final View view : views) {
            // Starts from the current offset. Hiding moves the view up by its bottom edge, e.g. a
            // bottom of 56 px gives -56.
            ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationY(), shown ? 0 : -view.getBottom());
            animator.setDuration(TOOLBAR_ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    public void showErrorDialog(int messageId) {
        showErrorDialog(getString(messageId));
    }

    public void showErrorDialog(String message) {
        // No dialog is shown once the screen is finishing or destroyed.
        if (isFinishingOrDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Keeps the screen in its current orientation, e.g. while a list is being edited. */
    protected void disableOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    protected void allowOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Moves the floating audio player up, clear of a floating action button (the archive tab's). */
    public void moveAudioOverlayFromFab() {
        if (mAudioOverlay != null) {
            // Offset upwards by the dimension; resetAudioOverlayPosition puts it back to 0.
            mAudioOverlay.setTranslationY(-getResources().getDimension(R.dimen.floating_audio_player_fab_offset));
        }
    }

    /** Puts the floating audio player back at the bottom. */
    public void resetAudioOverlayPosition() {
        if (mAudioOverlay != null) {
            mAudioOverlay.setTranslationY(0);
        }
    }

    public void showNetworkErrorMessage() {
        Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens an issue of the kiosk at an article or a page, downloading it first when it is not
     * stored yet.
     */
    public void open(ProvisionalKt.ProvisionalItem provisional, String refId, boolean reorderArticleToFront, int page) {
        // Without a network, no download is attempted and the spinner is turned off. With one,
        // authentication is retried on failure.
        if (!NetworksUtility.isNetworkAvailable()) {
            showNetworkErrorMessage();
            setSpinnerState(false);
            return;
        }
        openOrStartDownload(provisional, refId, reorderArticleToFront, page, true);
    }

    /** Opens a stored issue or starts its download. */
    public void openOrStartDownload(ProvisionalKt.ProvisionalItem provisional, String refId,
            boolean reorderArticleToFront, int page, boolean retryAuthIfFailed) {
        OpenOrStartDownloadTask.Companion.openOrStartDownloadTask(this, provisional, refId, reorderArticleToFront, page, retryAuthIfFailed);
    }

    /** Whether a download starts with the page files: the reader needs them, an article does not. */
    public boolean shouldDownloadSpreadFiles(ProvisionalKt.ProvisionalItem provisional, String articleRef) {
        // A null or empty article reference means the page files are downloaded.
        return articleRef == null || articleRef.isEmpty();
    }

    /** The reader preference that remembers that automatic downloads were suggested once. */
    private static final String AUTO_DOWNLOAD_SUGGESTED = "com.velrotor.reader.auto_download_suggested";

    /**
     * Whether to suggest automatic downloads before this download: the app offers them, they are off,
     * and they were not suggested before.
     */
    public boolean shouldShowAutoDownloadSuggestion() {
        // While never set, the automatic download preference takes its default from
        // auto_download_default_value.
        return getResources().getBoolean(R.bool.auto_download_enable)
                && !ReaderPreferenceUtilities.getPreferenceBoolean(USE_AUTO_DOWNLOAD,
                        getResources().getBoolean(R.bool.auto_download_default_value))
                && !ReaderPreferenceUtilities.getPreferenceBoolean(AUTO_DOWNLOAD_SUGGESTED, false);
    }

    /**
     * Suggests automatic downloads (once), then goes on with the download; a yes switches them on, as
     * the setting does.
     */
    public void showAutoDownloadSuggestion(final ProvisionalKt.ProvisionalItem provisional, final String articleRef,
            final boolean reorderArticleToFront, final int startingPage, final boolean retryAuthIfFailed) {
        // Marked before the dialog shows, so the suggestion never comes back, even if the screen
        // was finishing and no dialog appeared.
        ReaderPreferenceUtilities.setPreferenceValue(AUTO_DOWNLOAD_SUGGESTED, true);
        // Posted to the UI thread, so this method may be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishingOrDestroyed()) {
                    new AlertDialog.Builder(BaseActivity.this)
                            .setMessage(R.string.auto_download_suggestion)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ReaderPreferenceUtilities.setPreferenceValue(USE_AUTO_DOWNLOAD, true);
                                    // From Lollipop on, the job scheduler runs automatic
                                    // downloads; older versions use an alarm.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        DownloadJobService.scheduleAutoDownloadJob(BaseActivity.this);
                                    } else {
                                        AutoDownloadReceiver.configureAlarm(BaseActivity.this);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
                // The download goes on right away, whatever the answer and even without a dialog.
                // It does not wait for the choice.
                openOrStartDownload(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed);
            }
        });
    }

    /** Asks the reader to log in or buy access to an issue. */
    public void startLoginBuyActivity(ProvisionalKt.ProvisionalItem provisional, int startingPage, String articleRef, String message) {
        Intent intent = new Intent(this, LoginBuyActivity.class);
        intent.putExtra("loginbuy.provisional_key", provisional);
        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage);
        intent.putExtra("refid", articleRef);
        intent.putExtra("error_login_key", message);
        // The kiosk's flags travel with the request, so the screen offers only the ways of access
        // that were enabled.
        intent.putExtra("loginbuy.supports_login", mSupportsLogin);
        intent.putExtra("loginbuy.supports_subscription_number", mSupportsSubscriptionNumber);
        intent.putExtra("loginbuy.supports_buy", mSupportsBuy);
        intent.putExtra("loginbuy.supports_voucher", mSupportsVoucher);
        startActivityForResult(intent, LOGIN_BUY_REQUEST_CODE);
    }
}
