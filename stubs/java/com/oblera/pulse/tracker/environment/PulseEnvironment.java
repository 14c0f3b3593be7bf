/*
 * Stand-in for the parts of the Pulse tracker SDK (com.oblera.pulse.tracker) that are not in the tree
 * (only GzipRequestInterceptor and CommonTransformsKotlinStub are); no package registry serves it. Only
 * what the flavour's PulseAnalyticsTracker calls. No event leaves the device: tracked events are run
 * through the tracker's transforms and kept in memory (the last few).
 */
package com.oblera.pulse.tracker.environment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;

/** Where and for whom a tracker works: the client, the application, the configuration address. */
public class PulseEnvironment {
    private final ProviderProperties providerProperties;
    private final ApplicationProperties applicationProperties;
    private final String configurationUrl;
    private final List<Interceptor> interceptors;

    PulseEnvironment(ProviderProperties providerProperties, ApplicationProperties applicationProperties,
                     String configurationUrl, List<Interceptor> interceptors) {
        this.providerProperties = providerProperties;
        this.applicationProperties = applicationProperties;
        this.configurationUrl = configurationUrl;
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    public ProviderProperties getProviderProperties() {
        return providerProperties;
    }

    public ApplicationProperties getApplicationProperties() {
        return applicationProperties;
    }

    public String getConfigurationUrl() {
        return configurationUrl;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public static class Builder {
        private final Context context;
        private final String clientId;
        private String configurationUrl;
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder(Context context, String clientId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.clientId = clientId;
        }

        public Builder configurationUrl(String configurationUrl) {
            this.configurationUrl = configurationUrl;
            return this;
        }

        /** An interceptor for the SDK's HTTP client (logging, compression). */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public PulseEnvironment build() {
            String packageName = context.getPackageName();
            String versionName = "";
            int versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // keeps the defaults
            }
            return new PulseEnvironment(new ProviderProperties(clientId, packageName),
                    new ApplicationProperties(packageName, versionName, versionCode), configurationUrl, interceptors);
        }
    }
}
