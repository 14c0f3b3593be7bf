package com.velrotor.reader.activityhelper;

import androidx.fragment.app.FragmentActivity;

/**
 * A FragmentActivity that knows the application's visible session: the session starts when the first of
 * these screens becomes visible while none was, and stops when the last visible one stops (not when a screen
 * is only recreated for a configuration change). Subclasses listen with
 * {@link #setOnSessionStartedListener} and {@link #setOnSessionStoppedListener}.
 */
public class ApplicationSessionFragmentActivity extends FragmentActivity {

    public interface SessionStartedListener {
        void onSessionStarted();
    }

    public interface SessionStoppedListener {
        void onSessionStopped();
    }

    /**
     * A static count shared by every subclass. It is touched only from lifecycle callbacks,
     * without synchronization.
     */
    private static int sStartedActivities = 0;

    private SessionStartedListener mSessionStartedListener;
    private SessionStoppedListener mSessionStoppedListener;

    public void setOnSessionStartedListener(SessionStartedListener listener) {
        mSessionStartedListener = listener;
    }

    public void setOnSessionStoppedListener(SessionStoppedListener listener) {
        mSessionStoppedListener = listener;
    }

    /** True while at least one of these screens is started. */
    public static boolean isSessionRunning() {
        return sStartedActivities > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Post-increment compares the old value, so only the step from 0 to 1 starts a session.
        if (sStartedActivities++ == 0) {
            onSessionStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The count never goes below zero, even for a stop that had no counted start.
        if (sStartedActivities > 0) {
            sStartedActivities--;
        }
        // A stop during a configuration change does not end the session.
        if (sStartedActivities == 0 && !isChangingConfigurations()) {
            onSessionStopped();
        }
    }

    protected void onSessionStarted() {
        if (mSessionStartedListener != null) {
            mSessionStartedListener.onSessionStarted();
        }
    }

    protected void onSessionStopped() {
        if (mSessionStoppedListener != null) {
            mSessionStoppedListener.onSessionStopped();
        }
    }
}
