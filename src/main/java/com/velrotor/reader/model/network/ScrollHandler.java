/*
 * Passes MESSAGE_UPDATE_PAGES messages to a PostUpdater by calling postUpdate on this handler's
 * thread. The updater is held through a soft reference, so messages that arrive after it has been
 * cleared do nothing, and other message codes are only logged.
 */
package com.velrotor.reader.model.network;

import android.os.Handler;
import android.os.Message;

import com.velrotor.reader.utilities.L;

import java.lang.ref.SoftReference;

public class ScrollHandler extends Handler {

    public static final int MESSAGE_UPDATE_PAGES = 1;
    private static final String TAG = ScrollHandler.class.toString();

    private final SoftReference<PostUpdater> postUpdater;

    public ScrollHandler(PostUpdater postUpdater) {
        this.postUpdater = new SoftReference<PostUpdater>(postUpdater);
    }

    @Override
    public void handleMessage(Message msg) {
        L.v(TAG, "Receiving message " + msg.what);
        switch (msg.what) {
            case MESSAGE_UPDATE_PAGES:
                PostUpdater postUpdaterObj = postUpdater.get();
                if (postUpdaterObj != null) {
                    postUpdaterObj.postUpdate();
                }
                break;
        }
    }
}
