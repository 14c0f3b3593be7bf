package se.synenia.media.reader.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/** The Application of the se.synenia reader: the layer's context for its storage and settings. */
public class SyneniaReaderApplication extends Application {

    /**
     * Set in onCreate, so it is null before the Application is created, and getContext then throws
     * a NullPointerException.
     */
    private static SyneniaReaderApplication instance;

    public static SyneniaReaderApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The app's configuration is gone (the process outlived its cache): starts the app anew from its
     * start page, which reads the configuration again.
     */
    public static void handleMissingAppConfig() {
        Intent intent = new Intent(getContext(), StartPageActivity.class);
        // NEW_TASK is required to start an activity from the application context; with CLEAR_TASK,
        // the current task's activities are ended first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Timber's trees are process-wide, so an already planted tree is not joined by a second
        // one that would print every log twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
