package com.velrotor.reader.providers;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;

/**
 * Finds the ad providers of the SDK integrations a flavour may ship (Cxense, Adtech). Each is
 * looked up by class name, so that a build without the SDK simply has no such provider.
 */
public final class AdProviderFactory {

    /** The page-ad provider over the Cxense SDK, when the flavour ships it. */
    public static final String CXENSE_PROVIDER_CLASS = "com.velrotor.reader.providers.CxenseAdProvider";

    /** The page-ad provider over the Adtech SDK, when the flavour ships it. */
    public static final String ADTECH_PROVIDER_CLASS = "com.velrotor.reader.providers.AdtechAdProvider";

    private static final String TAG = AdProviderFactory.class.getSimpleName();

    /** The provider without ads: the reader then shows only the issue's own interstitials. */
    static final AdProvider NO_ADS = new AdProvider() {
        @Override
        public int[] getAdPages() {
            return new int[0];
        }

        @Override
        public Fragment getAdFragment(int spreadId, int page) {
            return null;
        }

        @Override
        public void unload() {
        }
    };

    private AdProviderFactory() {
    }

    /**
     * The page-ad provider of this build: the SDK integration the debug settings choose (or the first the
     * flavour ships, with the standard setting), else one without ads.
     */
    public static AdProvider getAdProvider(Context context) {
        // The order is the priority: the first provider the settings allow that can be made wins.
        String[][] providers = {
                { "CXENSE", CXENSE_PROVIDER_CLASS },
                { "ADTECH", ADTECH_PROVIDER_CLASS },
        };
        for (String[] provider : providers) {
            // A provider the settings rule out is skipped without its class being loaded.
            if (!DebugPrefsUtil.isAdProvider(context, provider[0])) {
                continue;
            }
            try {
                Class<?> providerClass = Class.forName(provider[1]);
                // The class needs a public constructor taking a Context. Without one,
                // NoSuchMethodException is logged and the next provider is tried.
                return (AdProvider) providerClass.getConstructor(Context.class).newInstance(context);
            } catch (ClassNotFoundException e) {
                // This build has no such integration.
            } catch (ReflectiveOperationException | ClassCastException e) {
                // A class that exists but cannot be made is logged, and the search goes on.
                L.w(TAG, "Cannot create ad provider " + provider[1] + ": " + e);
            }
        }
        // Also reached when every allowed provider failed.
        return NO_ADS;
    }

    /** @throws ClassNotFoundException when the build has no Cxense integration */
    public static Class<?> getCxenseClass() throws ClassNotFoundException {
        // Lets callers test for the integration without making a provider.
        return Class.forName(CXENSE_PROVIDER_CLASS);
    }

    /** @throws ClassNotFoundException when the build has no Adtech integration */
    public static Class<?> getAdtechClass() throws ClassNotFoundException {
        return Class.forName(ADTECH_PROVIDER_CLASS);
    }
}
