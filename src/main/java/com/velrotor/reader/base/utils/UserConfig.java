package com.velrotor.reader.base.utils;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's choices in the navigation of the {@link AppConfig}: the kiosk last opened, and per
 * kiosk the selected region and tab. Kept in the reader preferences under the keys of
 * {@code base.preferences.ReaderPreferences}.
 */
public final class UserConfig {

    /** Same keys as ReaderPreferences.SELECTED_KIOSK_ID / SELECTED_TAB_INDEX / SELECTED_REGION_ID. */
    static final String SELECTED_KIOSK_ID = "com.velrotor.reader.selected_kiosk_id";
    /**
     * Stored selections are found only under these exact strings; changing one leaves every saved
     * value under the old key unread.
     */
    static final String SELECTED_TAB_INDEX = "com.velrotor.reader.selected_tab_index";
    static final String SELECTED_REGION_ID = "com.velrotor.reader.selected_region_id";

    /** The region id when none is selected. */
    public static final int NO_REGION = -1;

    private UserConfig() {
    }

    /** The id of the kiosk last opened, or null. */
    public static String getSelectedKiosk() {
        return ReaderPreferenceUtilities.getPreferencesString(SELECTED_KIOSK_ID, null);
    }

    public static void saveSelectedKiosk(String kioskId) {
        ReaderPreferenceUtilities.applyPreferenceValue(SELECTED_KIOSK_ID, kioskId);
    }

    /** The region selected in this kiosk, or {@link #NO_REGION}. */
    public static int getSelectedRegion(String kioskId) {
        // The key is the base key, "_" and the kiosk id, e.g.
        // "com.velrotor.reader.selected_region_id_news"; a null id gives the suffix "_null".
        return ReaderPreferenceUtilities.getPreferencesInt(SELECTED_REGION_ID + "_" + kioskId, NO_REGION);
    }

    /** The region selected in the kiosk last opened, or {@link #NO_REGION}. */
    public static int getSelectedRegion() {
        // With no kiosk opened yet the id is null, so this reads the "_null" key, which holds
        // NO_REGION unless something was saved under it.
        return getSelectedRegion(getSelectedKiosk());
    }

    public static void saveSelectedRegion(int regionId, String kioskId) {
        ReaderPreferenceUtilities.applyPreferenceValue(SELECTED_REGION_ID + "_" + kioskId, regionId);
    }

    /** The tab selected in this kiosk, or the default. */
    public static int getSelectedTab(String kioskId, int defaultTab) {
        return ReaderPreferenceUtilities.getPreferencesInt(SELECTED_TAB_INDEX + "_" + kioskId, defaultTab);
    }

    public static void saveSelectedTab(int tab, String kioskId) {
        ReaderPreferenceUtilities.applyPreferenceValue(SELECTED_TAB_INDEX + "_" + kioskId, tab);
    }

    /**
     * The titles (customer names) of this kiosk: its own "titles", else those of its tabs; an
     * empty array for an unknown kiosk.
     */
    public static String[] getTitles(String kioskId) {
        // A null id never reaches the navigation lookup; titlesOf treats a null item as having no
        // titles.
        JSONObject kiosk = kioskId == null ? null : AppConfig.getConfig().getNavigation().getItem(kioskId);
        return titlesOf(kiosk).toArray(new String[0]);
    }

    /** The titles of the first navigation item. */
    public static String[] getTitlesFromFirstKiosk() {
        return titlesOf(AppConfig.getConfig().getNavigation().getItem(0)).toArray(new String[0]);
    }

    /** Every title of every kiosk, its regions and tabs, once each. */
    public static List<String> getAllTitles() {
        // Keeps the order in which titles are first met and drops the same title met again in
        // another kiosk, region or tab.
        Set<String> titles = new LinkedHashSet<>();
        for (JSONObject item : AppConfig.getConfig().getNavigation().getItems()) {
            titles.addAll(titlesOf(item));
            // Region titles are always added; tab titles count only through titlesOf, and only
            // when the kiosk has no titles of its own.
            JSONArray regions = item.optJSONArray("regions");
            if (regions != null) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.optJSONObject(i);
                    if (region != null) {
                        addStrings(titles, region.optJSONArray("titles"));
                    }
                }
            }
        }
        return new ArrayList<>(titles);
    }

    private static List<String> titlesOf(JSONObject item) {
        Set<String> titles = new LinkedHashSet<>();
        if (item == null) {
            // An empty list rather than null, so callers can convert it straight to an array.
            return new ArrayList<>(titles);
        }
        addStrings(titles, item.optJSONArray("titles"));
        // Tabs are only a fallback: one title of the kiosk's own hides all titles of its tabs.
        if (titles.isEmpty()) {
            JSONArray tabs = item.optJSONArray("tabs");
            if (tabs != null) {
                for (int i = 0; i < tabs.length(); i++) {
                    JSONObject tab = tabs.optJSONObject(i);
                    if (tab != null) {
                        addStrings(titles, tab.optJSONArray("titles"));
                    }
                }
            }
        }
        return new ArrayList<>(titles);
    }

    private static void addStrings(Set<String> target, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i, null);
            // Empty strings are skipped along with missing entries, so a blank title never reaches
            // the result.
            if (value != null && !value.isEmpty()) {
                target.add(value);
            }
        }
    }
}
