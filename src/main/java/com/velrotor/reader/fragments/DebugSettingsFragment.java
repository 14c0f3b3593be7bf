/*
 * Shows the debug preferences and keeps the screen in step with the stored values. The no-cache
 * box is read from and written back to AppPrefs directly. The list and text preferences are
 * watched through a shared-preference listener that is only registered between onResume and
 * onPause. Each change of the authentication provider resets the AuthenticateManager's provider
 * before all summaries are redrawn, and the injected fields are filled in onAttach, so onCreate
 * can use them.
 */
package com.velrotor.reader.fragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.network.AuthenticationFactory;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.android.VolatileResources;

import javax.inject.Inject;

/**
 * The debug settings (res/xml/debug_preferences.xml): the authentication provider and the ad provider that
 * {@link DebugPrefsUtil} reads (default shared preferences), a custom region for the region picker, and the
 * content server's no-cache switch ({@link AppPrefs#getNoCache()}). A new authentication provider takes
 * effect at once: it is registered with the {@link AuthenticateManager} (the standard choice gives the
 * flavour's own provider back).
 */
public class DebugSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the no-cache check box; its shown state is taken from AppPrefs each time the screen
     * is created.
     */
    public static final String NO_CACHE = "no_cache_key";

    @Inject
    public VolatileResources res;

    @Inject
    public AppPrefs appPrefs;

    @Inject
    public AuthenticateManager authenticateManager;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the fields are set before any later lifecycle
        // step reads them.
        GenericComponentWrapper.Companion.getGenericComponent((Application) context.getApplicationContext()).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.debug_preferences);

        CheckBoxPreference noCache = (CheckBoxPreference) findPreference(NO_CACHE);
        // The box shows the AppPrefs value rather than its own stored one, and each toggle is
        // copied back to AppPrefs; returning true lets the box change.
        noCache.setChecked(appPrefs.getNoCache());
        noCache.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                appPrefs.setNoCache((Boolean) newValue);
                return true;
            }
        });

        updateSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so provider resets and summary updates only
        // happen while the screen is in front.
        DebugPrefsUtil.registerOnSharedPreferenceChangeListener(getActivity(), this);
    }

    @Override
    public void onPause() {
        DebugPrefsUtil.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (DebugPrefsUtil.AUTH_PROVIDER.equals(key)) {
            // The standard choice gives the flavour's provider back; any other is looked up by the factory.
            authenticateManager.setAuthProvider(null);
            // Example: choosing the default entry leaves the manager's provider at null; any other
            // entry installs whatever AuthenticationFactory now returns for the new choice.
            if (!res.getString(R.string.pref_authProviders_default).equals(DebugPrefsUtil.getAuthProvider(getActivity()))) {
                authenticateManager.setAuthProvider(AuthenticationFactory.getAuthenticationProvider());
            }
        }
        // Summaries are redrawn for every key, so the auth summary also picks up the provider
        // class now in effect.
        updateSummaries();
    }

    private void updateSummaries() {
        Context context = getActivity();
        ListPreference auth = (ListPreference) findPreference(DebugPrefsUtil.AUTH_PROVIDER);
        // The auth summary pairs the chosen entry with the simple class name of the provider the
        // factory actually builds, so choice and effect can be compared.
        auth.setSummary(res.getString(R.string.debug_provider_summary, entryOf(auth),
                AuthenticationFactory.getAuthenticationProvider().getClass().getSimpleName()));

        ListPreference ads = (ListPreference) findPreference(DebugPrefsUtil.AD_PROVIDER);
        ads.setSummary(entryOf(ads));

        EditTextPreference region = (EditTextPreference) findPreference(DebugPrefsUtil.CUSTOM_REGION);
        String customRegion = DebugPrefsUtil.getCustomRegion();
        // With no custom region set, the summary falls back to the explanatory string; otherwise
        // it shows the region itself.
        region.setSummary(TextUtils.isEmpty(customRegion) ? res.getString(R.string.debug_custom_region_summary) : customRegion);
    }

    private static CharSequence entryOf(ListPreference preference) {
        CharSequence entry = preference.getEntry();
        // getEntry is null when the stored value matches none of the list's values, so the raw
        // value is shown instead.
        return entry != null ? entry : preference.getValue();
    }
}
