/*
 * Reads debug settings from the app's default shared preferences: the chosen ad provider, the
 * chosen authentication provider and a forced region. It also holds a process-wide flag for
 * showing the debug menu. The provider checks treat the default resource string as matching every
 * provider, so all providers count as selected until a specific one is stored.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrotor.reader.R;

public class DebugPrefsUtil {

	/**
	 * Static and not stored in preferences, so it is false again in each new process until
	 * setShowDebugMenu sets it.
	 */
	public static boolean showDebugMenu = false;
	
	public static final String AD_PROVIDER = "ad_provider";
	public static final String AUTH_PROVIDER = "authentication_provider";

	public static boolean isAdProvider(Context context, String forProvider) {
		String selectedAdProvider = getAdProvider(context);
		// If the stored value equals the default string, the result is true for any forProvider.
		// Otherwise it is true only for an exact match, so a null forProvider gives false.
		return context.getString(R.string.pref_adProviders_default).equals(selectedAdProvider) || selectedAdProvider.equals(forProvider);
	}

	public static boolean isAuthProvider(Context context, String forProvider) {
		String selectedAuthProvider = getAuthProvider(context);
		return context.getString(R.string.pref_authProviders_default).equals(selectedAuthProvider) || selectedAuthProvider.equals(forProvider);
	}

	/**
	 * The caller should keep the listener referenced and pass the same object to unregister it.
	 */
	public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public static String getAdProvider(Context context) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);        
		// Falls back to the default string when the key has never been stored, which isAdProvider
		// reads as every provider.
		String selectedProvider = sharedPref.getString(DebugPrefsUtil.AD_PROVIDER, context.getString(R.string.pref_adProviders_default));
		return selectedProvider;
	}
	
	
	
	public static String getAuthProvider(Context context) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);        
		String selectedProvider = sharedPref.getString(DebugPrefsUtil.AUTH_PROVIDER, context.getString(R.string.pref_authProviders_default));
		return selectedProvider;
	}

	/** The debug setting that forces a region id in the region picker (empty: none). */
	public static final String CUSTOM_REGION = "custom_region";

	/** Shows (or hides) the debug menu of the settings screen. */
	public static void setShowDebugMenu(boolean show) {
		showDebugMenu = show;
	}

	/** The region forced by the debug settings, or an empty string. */
	public static String getCustomRegion() {
		// Uses the application context so it can be called without a Context argument.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(com.velrotor.reader.Application.getAppContext());
		return sharedPref.getString(CUSTOM_REGION, "");
	}
}
