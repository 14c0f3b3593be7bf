package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.utilities.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app configuration of the new layer: the JSON that ships with the app as the asset
 * {@value #ASSET_NAME}. Its {@code navigation.items} are the kiosks (and other screens) of the
 * navigation, each with the keys that {@code ui.KioskActivity} reads (id, title, titles, regions,
 * tabs, ...); its {@code settings} hold app-wide values such as {@code category_colors}.
 */
public class AppConfig extends JSONObject {

    private static final String TAG = AppConfig.class.getSimpleName();

    /** The bundled configuration file in the assets. */
    public static final String ASSET_NAME = "app_config.json";

    /**
     * The cached configuration, and the context it was loaded for.
     */
    private static AppConfig sConfig;
    private static Context sConfigContext;

    private final Navigation mNavigation;

    public AppConfig(String json) throws JSONException {
        super(json);
        JSONObject navigation = optJSONObject("navigation");
        // A missing navigation object becomes an empty one, so getNavigation() never returns null
        // and has 0 items.
        mNavigation = new Navigation(navigation != null ? navigation : new JSONObject());
    }

    /** The configuration of the running app, read from the assets on first use. */
    public static synchronized AppConfig getConfig() {
        Context context = Application.getAppContext();
        // Reloads on first use, and also whenever the application context is a different object.
        if (sConfig == null || sConfigContext != context) {
            sConfig = load(context);
            sConfigContext = context;
        }
        return sConfig;
    }

    /** Replaces the configuration (e.g. with one downloaded later); null reads the asset again. */
    public static synchronized void setConfig(AppConfig config) {
        sConfig = config;
        // A given configuration is tied to the current context, so the next getConfig() keeps it.
        // Null clears both, so the asset is read again.
        sConfigContext = config != null ? Application.getAppContext() : null;
    }

    private static AppConfig load(Context context) {
        // The asset is read fully into memory and decoded as UTF-8. Try-with-resources closes the
        // stream.
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new AppConfig(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or malformed asset does not stop the app: it is logged and an empty
            // configuration is used. That fallback is cached like a real one, so the asset is not
            // read again until the context changes or setConfig(null) is called.
            L.e(TAG, "Cannot read the app configuration " + ASSET_NAME, e);
            try {
                return new AppConfig("{}");
            } catch (JSONException impossible) {
                // "{}" is valid JSON, so this is never reached.
                throw new IllegalStateException(impossible);
            }
        }
    }

    public Navigation getNavigation() {
        return mNavigation;
    }

    /** The app-wide settings object; empty when the configuration has none. */
    public JSONObject getSettings() {
        JSONObject settings = optJSONObject("settings");
        // When settings are absent this is a new empty object on each call, so changes to it are
        // not kept.
        return settings != null ? settings : new JSONObject();
    }

    /** The navigation items of the configuration. */
    public static class Navigation {

        private final JSONObject mJson;

        Navigation(JSONObject json) {
            mJson = json;
        }

        private JSONArray items() {
            JSONArray items = mJson.optJSONArray("items");
            // Missing items read as an empty array, so every accessor here works on a
            // configuration without navigation.
            return items != null ? items : new JSONArray();
        }

        /** The number of navigation items. */
        public int getCount() {
            return items().length();
        }

        /** The item at this position, or null. */
        public JSONObject getItem(int position) {
            // optJSONObject gives null for an index out of range or an entry that is not an
            // object.
            return items().optJSONObject(position);
        }

        /** The item with this id, or null. */
        public JSONObject getItem(String id) {
            JSONArray items = items();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // The first item with a matching id wins; a null id never matches.
                if (item != null && item.optString("id").equals(id)) {
                    return item;
                }
            }
            return null;
        }

        /** All items. */
        public List<JSONObject> getItems() {
            // Entries that are not objects are skipped, so positions count object entries only.
            List<JSONObject> result = new ArrayList<>();
            JSONArray items = items();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    result.add(item);
                }
            }
            return result;
        }

        /** The items of this type (e.g. "kiosk"). */
        public List<JSONObject> getItems(String type) {
            List<JSONObject> result = new ArrayList<>();
            for (JSONObject item : getItems()) {
                // type must not be null. Items without a type never match.
                if (type.equals(item.optString("type"))) {
                    result.add(item);
                }
            }
            return result;
        }

        /** The position of the item with this id, or -1. */
        public int getPosition(String id) {
            // Counts positions in getItems(), i.e. among object entries only.
            List<JSONObject> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).optString("id").equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The kiosk the user last opened ({@link UserConfig#getSelectedKiosk()}), else the first
         * kiosk, else the first item; an empty object when there is no item.
         */
        public JSONObject getSelectedKiosk() {
            // Falls back when the stored id names no item of the current configuration.
            JSONObject selected = getItem(UserConfig.getSelectedKiosk());
            if (selected != null) {
                return selected;
            }
            List<JSONObject> kiosks = getItems("kiosk");
            if (!kiosks.isEmpty()) {
                return kiosks.get(0);
            }
            JSONObject first = getItem(0);
            // Never null: an empty object when there is no item at all.
            return first != null ? first : new JSONObject();
        }
    }
}
