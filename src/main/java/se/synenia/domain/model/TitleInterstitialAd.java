/*
 * Associates a title id with its list of interstitial ads and compares instances by both.
 */
package se.synenia.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import se.synenia.prenly.domain.model.InterstitialAd;

public class TitleInterstitialAd {
  private int titleId;
  private List<InterstitialAd> interstitialAds;

  public TitleInterstitialAd(int titleId) {
    this.titleId = titleId;
    interstitialAds = new ArrayList<>();
  }

  public TitleInterstitialAd(int titleId, List<InterstitialAd> interstitialAds) {
    this.titleId = titleId;
    // Keeps the given list itself, so later changes the caller makes to it show up here.
    this.interstitialAds = interstitialAds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TitleInterstitialAd that = (TitleInterstitialAd) o;
    // Lists are equal when they hold equal ads in the same order, so the same ads in another order
    // make two instances unequal.
    return titleId == that.titleId && Objects.equals(interstitialAds, that.interstitialAds);
  }

  public List<InterstitialAd> getInterstitialAds() {
    return new ArrayList<>(interstitialAds);
  }

  public int getTitleId() {
    return titleId;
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
