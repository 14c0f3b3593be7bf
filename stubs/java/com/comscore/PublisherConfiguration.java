/*
 * Stand-in for the comScore Analytics SDK (com.comscore), which cannot be had: no package registry serves
 * it. Only what comscore/ComScoreAnalyticsTracker calls. Nothing is sent anywhere: the stand-in keeps the
 * configuration and the foreground state so the tracker can be followed.
 */
package com.comscore;

/** A publisher client, identified by its publisher id (c2). */
public class PublisherConfiguration extends ClientConfiguration {

    PublisherConfiguration(String publisherId) {
        super(publisherId);
    }

    public static class Builder {
        private String publisherId;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public PublisherConfiguration build() {
            if (publisherId == null || publisherId.isEmpty()) {
                throw new IllegalStateException("comScore publisher id missing");
            }
            return new PublisherConfiguration(publisherId);
        }
    }
}
