package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.Bitmaps;

/**
 * Static helpers for screen size class, orientation and density. The size checks mask
 * Configuration.screenLayout to its size bits before comparing.
 */
public final class Screen {
	private static final String TAG = Screen.class.toString();

	private Screen() {
		// Prevent instantiation
	}

	/**
	 * Is the device a large screen device like a tablet or phablet
	 * 
	 * @return true if I have a large screen
	 */
	public static boolean isBigScreen() {
		// Reads the application context's configuration, so every caller sees the same answer
		// whatever Resources it holds.
		int size = Application.getAppContext().getResources().getConfiguration()
				.screenLayout;
		// screenLayout packs other flags alongside the size, so it must be masked before comparing
		// with the size constants.
		int screenSize = size & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Is the screen large enough for showing several sections in the "read new"
	 * screen.
	 * 
	 * @return True if the screen is large/xlarge/normal. False if small
	 */
	public static boolean isLargeContentScreen(Resources resources) {
		Configuration config = resources.getConfiguration();
		int screen = config.screenLayout;
		int isSmall = screen & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Small and undefined sizes both return false.
		return ((isSmall == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				|| (isSmall == Configuration.SCREENLAYOUT_SIZE_LARGE) || (isSmall == Configuration.SCREENLAYOUT_SIZE_XLARGE));
	}

	/**
	 * Determine the bitmap dimension to use based on screen size.
	 */
	public static Bitmaps getImageID(Resources resources) {
		// The resources argument does not affect the result; only the application context's screen
		// layout does.
		return isBigScreen() ? Bitmaps.LARGE_THUMBNAIL_PAGE
				: Bitmaps.THUMBNAIL_PAGE;
	}

	/**
	 * Calculates the size of the active screen in inches. The calculation
	 * assumes that the DisplayMetrics is for default screen.
	 * 
	 * @return The size of the active screen in inches.
	 */
	public static double getScreenSizeInInches(DisplayMetrics metrics) {
		double width;
		double height;

		// Orientation comes from the application context's metrics, not from the metrics argument.
		// Landscape example: 1920x1080 px at 160 dpi on both axes gives 12 x 6.75 in, a diagonal
		// of about 13.77 in.
		if (isInLandscape()) {
			width = (double) metrics.widthPixels / metrics.xdpi;
			height = (double) metrics.heightPixels / metrics.ydpi;
		} else {
			width = (double) metrics.heightPixels / metrics.xdpi;
			height = (double) metrics.widthPixels / metrics.ydpi;
		}
		final double diagonal = Math.sqrt(Math.pow(width, 2)
				+ Math.pow(height, 2));
		return diagonal;
	}

	/**
	 * Return the enum providing information about screen size.
	 * 
	 * @return Return an enum representing the size of the screen
	 */
	public static ScreenTypes getScreenSize() {
		// Only LARGE_SCREEN or SMALL_SCREEN comes back from here; MEDIUM_SCREEN is never returned.
		return isBigScreen() ? ScreenTypes.LARGE_SCREEN
				: ScreenTypes.SMALL_SCREEN;
	}

	/**
	 * Return the enum providing information about device type (phone or tablet)
	 * 
	 * @return Return an enum representing the device
	 */
	public static DeviceTypes getScreenDeviceType(Resources resources) {
		return isBigScreen() ? DeviceTypes.TABLET : DeviceTypes.PHONE;
	}

	/**
	 * Print screen layout size to the log
	 */
	public static void printScreenSize(Resources resources) {
		Configuration config = resources.getConfiguration();
		int screen = config.screenLayout;

		int isSmall = screen & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (isSmall) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			L.d(TAG, "Screen size is: Small");
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			L.d(TAG, "Screen size is: Large");
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			L.d(TAG, "Screen size is: Extra-Large");
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			L.d(TAG, "Screen size is: Normal");
			break;
		default:
			L.d(TAG, "Screen size is: Undefined");
			break;
		}
	}

	/**
	 * Is the device presently in landscape mode
	 * 
	 * @return True if the screen is in landscape
	 */
	public static boolean isInLandscape() {
		DisplayMetrics metrics = Application.getAppContext().getResources().getDisplayMetrics();
		// A square screen counts as portrait.
		return metrics.widthPixels > metrics.heightPixels;

	}
	
	

	/**
	 * Scales size by densityDpi relative to the 160 dpi baseline and truncates toward zero.
	 * Example: 480 dpi and size 10 give 30; 240 dpi and size 3 give 4.5, returned as 4.
	 */
	public static int calculateDensitySize(Context context, int size) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int densityDPI = metrics.densityDpi;
		int densitySpecificSize = (int) ((densityDPI / 160f) * size);
		
		return densitySpecificSize;
	}

	/**
	 * The available screen types. These types have nothing to do with the
	 * android screen sizes but are instead used to divide devices into 3
	 * segments; Low resolution devices, medium resolution devices and high
	 * resolution devices.
	 */
	public static enum ScreenTypes {
		/**
		 * High resolution screen type
		 */
		LARGE_SCREEN(1, "high"),
		/**
		 * Medium resolution screen type
		 */
		MEDIUM_SCREEN(2, "medium"),
		/**
		 * Low resolution screen type
		 */
		SMALL_SCREEN(3, "small");

		private final int type;
		private final String name;

		ScreenTypes(int pType, String pName) {
			this.type = pType;
			this.name = pName;
		}

		/**
		 * Numeric code 1 to 3, with 1 for LARGE_SCREEN.
		 */
		public int getValue() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The available types of devices.
	 */
	public static enum DeviceTypes {
		/**
		 * Smartphone device
		 */
		PHONE(1, "phone"),
		/**
		 * Tablet device or other supported device
		 */
		TABLET(2, "tablet");

		private final int type;
		private final String name;

		DeviceTypes(int pType, String pName) {
			this.type = pType;
			this.name = pName;
		}

		public int getValue() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

}
