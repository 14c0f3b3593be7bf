/*
 * Stand-in for the comScore Analytics SDK (com.comscore), which cannot be had: no package registry serves
 * it. Only what comscore/ComScoreAnalyticsTracker calls. Nothing is sent anywhere: the stand-in keeps the
 * configuration and the foreground state so the tracker can be followed.
 */
package com.comscore;

/** The settings of one client (publisher) of the SDK. */
public class ClientConfiguration {
    private final String publisherId;

    ClientConfiguration(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherId() {
        return publisherId;
    }
}
