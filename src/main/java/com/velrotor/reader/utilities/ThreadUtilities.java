/*
 * Sleeps the calling thread for the given number of milliseconds and turns an interruption into a
 * log line instead of an exception.
 */
package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

public final class ThreadUtilities {

	private static final String TAG = ThreadUtilities.class.toString();

	private ThreadUtilities() {
		// The constructor is private as this class only has static methods
	}

	public static void sleep(String TagName, int sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			L.w(TagName, Application.getAppContext().getString(R.string.log_thread_interrupted));
		}

	}

	public static void sleep(String TagName, boolean trace, int sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			// An interruption ends the sleep early; this overload logs it only when trace is true.
			if (trace) {
				L.d(TagName, Application.getAppContext().getString(R.string.log_thread_interrupted));
			}
		}

	}

}
