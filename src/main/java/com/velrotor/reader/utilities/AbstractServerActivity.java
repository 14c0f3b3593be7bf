package com.velrotor.reader.utilities;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.BaseFragmentActivity;
import com.velrotor.reader.billing.utilities.BillingSupportedCallback;
import com.velrotor.reader.thread.RunnableWithTerminate;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the old layer's screens: a handler on the main thread for the work threads to post to,
 * the screen's display metrics, the options menu named by {@link #getMenuResource()}, the Up button,
 * the spinner, the fragments attached to it, whether in-app billing is available, the work threads
 * that end when it pauses, the handler of the app's deep links, and the tracking of its visits.
 */
public abstract class AbstractServerActivity extends BaseFragmentActivity
        implements BillingSupportedCallback, AlertDialogFragment.AlertDialog2Activity {

    private static final String TAG = AbstractServerActivity.class.toString();

    /** Handles the deep links and open-actions that reach the screen. */
    protected final IntentHandler intentHandler = new IntentHandler();

    private Handler handler;

    private final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Weak references, so fragments that are gone are not kept alive by the screen; cleared
     * entries are dropped in getFragments.
     */
    private final List<WeakReference<Fragment>> attachedFragments = new ArrayList<WeakReference<Fragment>>();

    /**
     * Keyed by name, so a later runnable replaces an earlier one of the same name. The insertion
     * order is the order in which they are terminated.
     */
    private final Map<String, RunnableWithTerminate> runnablesToTerminateOnPause = new LinkedHashMap<String, RunnableWithTerminate>();

    /**
     * volatile, so a value set from another thread is seen by the main thread.
     */
    private volatile boolean billingSupported = false;

    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics are read here and again on every resume, since the display may change while
        // the screen is away.
        setDisplayMetrics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so a back press from an earlier visit does not mark this one as
        // ended.
        backPressed = false;
        TrackingUtilities.getTracker().trackActivityStart(this, isPageVisit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDisplayMetrics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every registered runnable is told to end and forgotten on each pause, so work must
        // register again after resuming.
        terminateRunnables();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A page visit counts as ended only when it was left by back or is finishing; a stop
        // caused by another screen on top does not end it.
        TrackingUtilities.getTracker().trackActivityStop(this, isPageVisit() && (backPressed || isFinishing()));
    }

    /** The handler of the main thread, for work threads to post their results to the screen. */
    public Handler getHandler() {
        if (handler == null) {
            // Built on the main looper rather than the caller's, so posts always run on the main
            // thread.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** The metrics of the display the screen is on, as of the last {@link #setDisplayMetrics()}. */
    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /** Reads the display's metrics again (after a turn of the device or a change of layout). */
    public void setDisplayMetrics() {
        // When no window manager or display is available, the resources' metrics are used instead.
        if (getWindowManager() != null && getWindowManager().getDefaultDisplay() != null) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            displayMetrics.setTo(getResources().getDisplayMetrics());
        }
    }

    /** The menu resource of the screen's options menu; 0 for none. */
    protected int getMenuResource() {
        return 0;
    }

    /** Whether the action bar shows the Up button, which goes back. */
    public boolean showBackButton() {
        return true;
    }

    /** Shows or hides the screen's busy indicator. */
    public void setSpinnerState(boolean state) {
        ActivityUtility.setProgressBarVisibility(this, state);
    }

    /** Opens the search (the search menu item's action); the platform's search dialog unless a screen has its own. */
    public void startSearch(MenuItem item) {
        onSearchRequested();
    }

    /** Whether a visit of this screen counts as a page visit for tracking. */
    protected boolean isPageVisit() {
        return false;
    }

    /** Notes that the screen is left by the back button (its visit is complete). */
    protected void setBackPressed() {
        backPressed = true;
    }

    protected boolean isBackPressed() {
        return backPressed;
    }

    /** Whether in-app billing is available (told by {@code CheckBillingSupported}). */
    public boolean isBillingSupported() {
        return billingSupported;
    }

    @Override
    public void setBillingSupported(boolean billingSupported) {
        this.billingSupported = billingSupported;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the result of super; a screen's own menu resource makes it true so the menu is
        // shown.
        boolean shown = super.onCreateOptionsMenu(menu);
        int menuResource = getMenuResource();
        if (menuResource != 0) {
            getMenuInflater().inflate(menuResource, menu);
            shown = true;
        }
        return shown;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Up acts as back only when the screen shows the button; otherwise the item goes on to
        // super.
        if (item.getItemId() == android.R.id.home && showBackButton()) {
            // Set before onBackPressed so that onStop counts the visit as ended.
            setBackPressed();
            onBackPressed();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The list is shared with getFragments under the same lock.
        synchronized (attachedFragments) {
            attachedFragments.add(new WeakReference<Fragment>(fragment));
        }
    }

    /** The (platform) fragments attached to the screen that still live. */
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        synchronized (attachedFragments) {
            // Walks backwards so that removing a cleared entry does not shift entries not yet
            // visited; add(0, ...) keeps the attach order.
            for (int i = attachedFragments.size() - 1; i >= 0; i--) {
                Fragment fragment = attachedFragments.get(i).get();
                if (fragment == null) {
                    attachedFragments.remove(i);
                } else {
                    fragments.add(0, fragment);
                }
            }
        }
        return fragments;
    }

    /** Keeps a work thread's runnable, which is told to end when the screen pauses; a new one replaces one of the same name. */
    public void addRunnableToTerminateOnPause(String name, RunnableWithTerminate runnable) {
        RunnableWithTerminate previous;
        synchronized (runnablesToTerminateOnPause) {
            // The replaced runnable is terminated outside the lock. Adding the same runnable again
            // does not terminate it.
            previous = runnablesToTerminateOnPause.put(name, runnable);
        }
        if (previous != null && previous != runnable) {
            previous.terminate();
        }
    }

    private void terminateRunnables() {
        List<RunnableWithTerminate> runnables;
        synchronized (runnablesToTerminateOnPause) {
            // Copied and cleared under the lock, then terminated outside it, so terminate() does
            // not run while the map is held. A runnable added meanwhile waits for the next pause.
            runnables = new ArrayList<RunnableWithTerminate>(runnablesToTerminateOnPause.values());
            runnablesToTerminateOnPause.clear();
        }
        for (RunnableWithTerminate runnable : runnables) {
            L.d(TAG, "Terminating " + runnable);
            runnable.terminate();
        }
    }

    /** The answers of an alert dialog the screen showed; screens that ask something override them. */
    @Override
    public void onPositiveClick(String tag) {
    }

    @Override
    public void onNegativeClick(String tag) {
    }

    @Override
    public void onAlertDialogCancel(String tag) {
    }
}
