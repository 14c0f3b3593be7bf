/*
 * Holds one interstitial ad's data: its id, name, owning title id, the page and part numbers it
 * applies to, and separate portrait and landscape scripts. The list getters return fresh copies,
 * so callers cannot change the stored lists through them. Equality and hashing cover all seven
 * fields.
 */
package se.synenia.prenly.domain.model;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {

    private String id;
    private String name;
    private int titleId;
    /**
     * Stored as the caller's list reference with no copy at construction, so later changes to that
     * list show through here.
     */
    private List<Integer> pages;
    private List<Integer> parts;
    private String scriptPortrait;
    private String scriptLandscape;

    public InterstitialAd(String id, String name, List<Integer> pages, List<Integer> parts, int titleId,
                          String scriptPortrait, String scriptLandscape) {
        this.id = id;
        this.name = name;
        this.pages = pages;
        this.parts = parts;
        this.titleId = titleId;
        this.scriptPortrait = scriptPortrait;
        this.scriptLandscape = scriptLandscape;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the stored list. Unlike getParts, there is no null guard, so a null pages list makes
     * the ArrayList constructor throw NullPointerException.
     */
    public List<Integer> getPages() {
        return new ArrayList<>(pages);
    }

    public List<Integer> getParts() {
        // A null parts list is turned into an empty one, so callers never receive null here.
        if (this.parts == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(parts);
        }
    }

    public String getScriptLandscape() {
        return scriptLandscape;
    }

    public String getScriptPortrait() {
        return scriptPortrait;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterstitialAd that = (InterstitialAd) o;
        // Compares the raw fields rather than the getters. An ad with null parts is therefore
        // unequal to one with an empty parts list, even though getParts returns an empty list for
        // both.
        return titleId == that.titleId && Objects.equals(id, that.id) && Objects.equals(
                name, that.name) && Objects.equals(pages, that.pages) &&
                Objects.equals(parts, that.parts) &&
                Objects.equals(scriptPortrait, that.scriptPortrait) &&
                Objects.equals(scriptLandscape, that.scriptLandscape);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return Objects.hash(id, name, titleId, pages, parts, scriptPortrait, scriptLandscape);
    }

    @Override
    public String toString() {
        return "InterstitialAd{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", titleId=" + titleId +
                ", pages=" + pages +
                ", parts=" + parts +
                ", scriptPortrait='" + scriptPortrait + '\'' +
                ", scriptLandscape='" + scriptLandscape + '\'' +
                '}';
    }
}
