package com.velrotor.reader.providers;

/**
 * Finds the ad providers of the SDK integrations a flavour may ship (Cxense, Adtech). Each is
 * looked up by class name, so that a build without the SDK simply has no such provider.
 */
public final class AdProviderFactory {

    /** The page-ad provider over the Cxense SDK, when the flavour ships it. */
    public static final String CXENSE_PROVIDER_CLASS = "com.velrotor.reader.providers.CxenseAdProvider";

    /** The page-ad provider over the Adtech SDK, when the flavour ships it. */
    public static final String ADTECH_PROVIDER_CLASS = "com.velrotor.reader.providers.AdtechAdProvider";

    private AdProviderFactory() {
    }

    /** @throws ClassNotFoundException when the build has no Cxense integration */
    public static Class<?> getCxenseClass() throws ClassNotFoundException {
        return Class.forName(CXENSE_PROVIDER_CLASS);
    }

    /** @throws ClassNotFoundException when the build has no Adtech integration */
    public static Class<?> getAdtechClass() throws ClassNotFoundException {
        return Class.forName(ADTECH_PROVIDER_CLASS);
    }
}
