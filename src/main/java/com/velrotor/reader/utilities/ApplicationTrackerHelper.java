/*
 * Counts open app sessions and reports a start or a stop to TrackingUtilities only after a
 * TRACKING_DELAY of 2000 ms, so a stop followed by a new start within that time cancels the stop
 * report and sends no new start. applicationStarted and applicationStopped share the counter and
 * the pending stop runnable, both used on the handler's thread. The last tracked version code is
 * kept in preferences to flag a first start ever and a first start of this version.
 */
package com.velrotor.reader.utilities;

import android.os.Handler;

import com.velrotor.reader.Application;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;

public class ApplicationTrackerHelper {

	private static final String TAG = ApplicationTrackerHelper.class.getSimpleName();

    public static final int TRACKING_DELAY = 2000;
	/**
	 * Sessions started but not yet stopped; isRunning is true only above zero.
	 */
	private volatile int mCounter = 0;
    private Runnable mStopTrackingRunnable;
    private final Handler mHandler = new Handler();
    private int mLatestTrackedVersionCode;

	private static ApplicationTrackerHelper instance;

    public static ApplicationTrackerHelper getInstance() {
	    if (instance == null) {
	            synchronized (ApplicationTrackerHelper.class) {
	                if (instance == null) {
	                    instance = new ApplicationTrackerHelper();
	                }
	            }
	        }
	    return instance;
    }
	
	private ApplicationTrackerHelper(){
	    // A stored zero means no version was tracked yet, which applicationStarted treats as the
	    // app's first start.
	    mLatestTrackedVersionCode = ReaderPreferenceUtilities.getPreferencesInt("latest_tracked_version_code", 0);
	};

	public void applicationDestroyed() {
		// Acts only when no session is counted.
		if (!isRunning()) {
			mCounter = 0;
			TrackingUtilities.INSTANCE.applicationDestroyed();
		}
	}

	public void applicationStarted(AbstractTracker.StartingMethods startingMethod) {
        final boolean firstStartForApp = mLatestTrackedVersionCode == 0;
        final int versionCode = Application.getVersionCode();
        final boolean firstStartForThisVersion = mLatestTrackedVersionCode != versionCode;
        if (firstStartForThisVersion) {
            ReaderPreferenceUtilities.applyPreferenceValue("latest_tracked_version_code", versionCode);
            mLatestTrackedVersionCode = versionCode;
        }
        // Read before the increment and the cancel: with count 0 and a pending stop, the pending
        // stop is cancelled and the method returns without a new start report.
        final boolean wasRunning = isRunning();
        final boolean stopPending = mStopTrackingRunnable != null;
        mCounter++;
        // A pending stop is cancelled when the app comes back within the delay
		if (mStopTrackingRunnable != null) {
            mHandler.removeCallbacks(mStopTrackingRunnable);
            mStopTrackingRunnable = null;
        }
        if (wasRunning || stopPending) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrackingUtilities.INSTANCE.applicationStarted(firstStartForApp, startingMethod, firstStartForThisVersion);
            }
        }, TRACKING_DELAY);

	}

	public void applicationStopped() {
		mCounter--;
		if (!isRunning()) {
            // Brings a negative count, from an unmatched stop, back to zero.
            mCounter = 0;
			if (mStopTrackingRunnable != null) {
                mHandler.removeCallbacks(mStopTrackingRunnable);
            }
            mStopTrackingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so a later start no longer sees a pending stop.
                    mStopTrackingRunnable = null;
                    TrackingUtilities.INSTANCE.applicationStopped();
                }
            };
            mHandler.postDelayed(mStopTrackingRunnable, TRACKING_DELAY);

		}
	}
	
	public boolean isRunning(){
		return mCounter > 0;
	}
	
}
