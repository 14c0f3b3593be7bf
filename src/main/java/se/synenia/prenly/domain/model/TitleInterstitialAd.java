/*
 * Groups the interstitial ads that belong to one title id. The ad list is handed out only as a
 * copy, and equality covers the title id and the whole list.
 */
package se.synenia.prenly.domain.model;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class TitleInterstitialAd {

    private int titleId;
    private List<InterstitialAd> interstitialAds;

    /**
     * Starts with an empty list, so getInterstitialAds returns an empty copy rather than failing.
     */
    public TitleInterstitialAd(int titleId) {
        this.titleId = titleId;
        this.interstitialAds = new ArrayList<>();
    }

    public TitleInterstitialAd(int titleId, List<InterstitialAd> interstitialAds) {
        this.titleId = titleId;
        // Keeps the caller's list reference. A null list here makes getInterstitialAds throw
        // NullPointerException.
        this.interstitialAds = interstitialAds;
    }

    public List<InterstitialAd> getInterstitialAds() {
        // The copy is shallow: the list is new, but the InterstitialAd objects in it are shared.
        return new ArrayList<>(interstitialAds);
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TitleInterstitialAd that = (TitleInterstitialAd) o;
        return titleId == that.titleId &&
                Objects.equals(interstitialAds, that.interstitialAds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleId, interstitialAds);
    }

    @Override
    public String toString() {
        return "TitleInterstitialAd{" +
                "titleId=" + titleId +
                ", interstitialAds=" + interstitialAds +
                '}';
    }
}
