package com.velrotor.reader.providers;

import androidx.fragment.app.Fragment;

/**
 * A source of the ads shown between the pages of an issue in the page reader.
 */
public interface AdProvider {

    /**
     * The pages after which an ad is shown; a negative number -n means "every n pages"
     * (a frequency interstitial). Empty when the provider has no ads.
     */
    int[] getAdPages();

    /** The ad to show as the interstitial spread with this id after this page, or null for none. */
    Fragment getAdFragment(int spreadId, int page);

    /** Lets go of what the provider loaded. */
    void unload();
}
