package com.velrotor.reader.model.network;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service hands to the clients bound to it in the same process: it gives them
 * the service itself.
 */
public class LocalBinder<S> extends Binder {

    /**
     * Weak, so a client still holding the binder does not keep a destroyed service alive.
     */
    private final WeakReference<S> service;

    public LocalBinder(S service) {
        this.service = new WeakReference<S>(service);
    }

    /** The bound service, or null once it is gone. */
    public S getService() {
        return service.get();
    }
}
