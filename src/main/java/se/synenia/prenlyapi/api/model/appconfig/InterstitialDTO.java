/*
 * Carries one interstitial ad as read from JSON by Jackson, and converts it to and from an Android
 * Bundle. JSON fields it does not know are ignored. The Bundle form uses the PARAM_ keys, so
 * getBundle and the Bundle constructor form a round trip. Unlike the domain model, the getters
 * hand out the internal lists themselves.
 */
package se.synenia.prenlyapi.api.model.appconfig;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InterstitialDTO implements Serializable {

    // Keys used in the Bundle form of this object
    public static final String PARAM_NAME = "name";
    /**
     * Used both as the JSON property name and as the Bundle key. The other fields' JSON names are
     * literals that match their PARAM_ constants.
     */
    public static final String PARAM_ID = "uid";
    public static final String PARAM_TITLE_IDS = "title_ids";
    public static final String PARAM_SCRIPT_PORTRAIT = "script_portrait";
    public static final String PARAM_SCRIPT_LANDSCAPE = "script_landscape";
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_PARTS = "parts";

    /**
     * These initial values apply when JSON omits a field: id and name become empty strings, the
     * lists become empty, and the scripts stay null.
     */
    @JsonProperty(PARAM_ID)
    private String id = "";
    @JsonProperty("name")
    private String name = "";
    @JsonProperty("pages")
    private ArrayList<Integer> pages = new ArrayList<>();
    @JsonProperty("parts")
    private ArrayList<Integer> parts = new ArrayList<>();

    @JsonProperty("script_portrait")
    private String scriptPortrait = null;
    @JsonProperty("script_landscape")
    private String scriptLandscape = null;

    /**
     * Lets Jackson create the object before filling the annotated fields.
     */
    public InterstitialDTO() {
    }

    /**
     * Bundle getters return null for absent keys, so a Bundle missing a key leaves that field null
     * rather than at its declared default.
     */
    public InterstitialDTO(Bundle b) {
        id = b.getString(PARAM_ID);
        name = b.getString(PARAM_NAME);
        pages = b.getIntegerArrayList(PARAM_PAGES);
        parts = b.getIntegerArrayList(PARAM_PARTS);
        scriptPortrait = b.getString(PARAM_SCRIPT_PORTRAIT);
        scriptLandscape = b.getString(PARAM_SCRIPT_LANDSCAPE);
        id = b.getString(PARAM_ID);
    }

    public InterstitialDTO(String id, String name, ArrayList<Integer> pages, ArrayList<Integer> parts,
                           String scriptPortrait, String scriptLandscape) {
        this.id = id;
        this.name = name;
        this.pages = pages;
        this.parts = parts;
        this.scriptPortrait = scriptPortrait;
        this.scriptLandscape = scriptLandscape;
    }

    /**
     * Writes every field under the same keys the Bundle constructor reads, so new
     * InterstitialDTO(dto.getBundle()) yields an object equal to dto.
     */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString(PARAM_ID, id);
        b.putString(PARAM_NAME, name);
        b.putIntegerArrayList(PARAM_PAGES, pages);
        b.putIntegerArrayList(PARAM_PARTS, parts);
        b.putString(PARAM_SCRIPT_PORTRAIT, scriptPortrait);
        b.putString(PARAM_SCRIPT_LANDSCAPE, scriptLandscape);
        return b;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getPages() {
        // Returns the internal list, so changes made by the caller alter this object and its
        // equality.
        return pages;
    }

    public ArrayList<Integer> getParts() {
        return parts;
    }

    public String getScriptLandscape() {
        return scriptLandscape;
    }

    public String getScriptPortrait() {
        return scriptPortrait;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterstitialDTO that = (InterstitialDTO) o;
        // Covers all six fields. Two objects differing only in a null versus empty list are
        // unequal.
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(pages, that.pages) &&
                Objects.equals(parts, that.parts) &&
                Objects.equals(scriptPortrait, that.scriptPortrait) &&
                Objects.equals(scriptLandscape, that.scriptLandscape);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, pages, parts, scriptPortrait, scriptLandscape);
    }
}
