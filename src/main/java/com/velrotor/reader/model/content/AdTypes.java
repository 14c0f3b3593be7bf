/*
 * Enumerates ad placements, each with the type string it is matched by. getAdType turns a string
 * back into a constant. Three helpers pick a placement based on the use_old_ads_system boolean
 * resource: the old system chooses device-specific variants, the new one a single generic
 * constant.
 */
package com.velrotor.reader.model.content;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.Screen;

public enum AdTypes {

	INTERSTITIAL_IPHONE("intersticial_iphone"),
	INTERSTITIAL_IPAD("intersticial_ipad"),
	INTERSTITIAL("interstitial"),
	ARTICLE_SQUARE("article_square"),
	SQUARE("square"),
	STATIC("static"),
	HOME_VERTICAL("home_vertical"),
	KIOSK_SQUARE("kiosk_square"),
	HOME_SQUARE("home_square"),
	SPLASH_PHONE("splash_phone"),
	SPLASH_TABLET("splash_tablet"),
	SPLASH("splash"),
	PUBLICATIONSPLASH("publicationsplash"),
	LIVECONTENT("livecontent");

	/**
	 * Matched exactly and case-sensitively by getAdType, so incoming data must use these spellings
	 * as written.
	 */
	private String typeString;

	private AdTypes(String typeString) {
		this.typeString = typeString;
	}

	public String getTypeString() {
		return typeString;
	}

	/**
	 * Tests each constant's string with equals in turn and returns the first match; an unknown
	 * string or null returns null, since equals(null) is false.
	 */
	public static AdTypes getAdType(String string) {
        if (INTERSTITIAL_IPAD.getTypeString().equals(string)) {
            return INTERSTITIAL_IPAD;
        } else if (INTERSTITIAL_IPHONE.getTypeString().equals(string)) {
            return INTERSTITIAL_IPHONE;
        } else if (INTERSTITIAL.getTypeString().equals(string)) {
            return INTERSTITIAL;
        } else if (ARTICLE_SQUARE.getTypeString().equals(string)) {
            return ARTICLE_SQUARE;
        } else if (SQUARE.getTypeString().equals(string)) {
            return SQUARE;
        } else if (STATIC.getTypeString().equals(string)) {
            return STATIC;
        } else if (HOME_VERTICAL.getTypeString().equals(string)) {
            return HOME_VERTICAL;
        } else if (KIOSK_SQUARE.getTypeString().equals(string)) {
            return KIOSK_SQUARE;
        } else if (SPLASH_TABLET.getTypeString().equals(string)) {
            return SPLASH_TABLET;
        } else if (SPLASH_PHONE.getTypeString().equals(string)) {
            return SPLASH_PHONE;
        } else if (SPLASH.getTypeString().equals(string)) {
            return SPLASH;
        } else if (PUBLICATIONSPLASH.getTypeString().equals(string)) {
            return PUBLICATIONSPLASH;
        } else if (HOME_SQUARE.getTypeString().equals(string)) {
            return HOME_SQUARE;
        } else if (SQUARE.getTypeString().equals(string)) {
            return SQUARE;
        } else if (LIVECONTENT.getTypeString().equals(string)) {
			return LIVECONTENT;
		}
        else {
            return null;
		}
	}

	/**
	 * Under the old system, big screens get INTERSTITIAL_IPAD and all others INTERSTITIAL_IPHONE;
	 * otherwise always INTERSTITIAL.
	 */
	public static AdTypes getInterstitial(Context context) {
		if (context.getApplicationContext().getResources().getBoolean(R.bool.use_old_ads_system)) {
			return Screen.isBigScreen() ? INTERSTITIAL_IPAD : INTERSTITIAL_IPHONE;
		} else {
			return INTERSTITIAL;
		}
	}

	/**
	 * Under the old system only LARGE_SCREEN maps to SPLASH_TABLET, and every other screen type
	 * falls to SPLASH_PHONE.
	 */
	public static AdTypes getSplash(Context context, Screen.ScreenTypes screen) {
		if (context.getApplicationContext().getResources().getBoolean(R.bool.use_old_ads_system)) {
			switch (screen) {
				case LARGE_SCREEN:
					return SPLASH_TABLET;
				default:
					return SPLASH_PHONE;
			}
		} else {
			return SPLASH;
		}
	}

	/**
	 * The old system uses ARTICLE_SQUARE, and the new one reuses the plain SQUARE placement.
	 */
	public static AdTypes getArticleSquare(Context context) {
		if (context.getApplicationContext().getResources().getBoolean(R.bool.use_old_ads_system)) {
			return ARTICLE_SQUARE;
		} else {
			return SQUARE;
		}
	}

}
