/*
 * Reports app start and close to SpringMobile, using site and application names read from string
 * resources. One instance is created lazily and reused, and the context used for resources is a
 * static field that all calls share.
 */
package com.velrotor.areader.utilities.statistic;

import android.content.Context;

import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import de.ixravan.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;

import no.norbevex.reader.R;

public class TNSAppSensorTracker extends AbstractTracker {

	private static final String TAG = TNSAppSensorTracker.class.toString();

	private static TrackingInterface tracker = null;
	private static Context context;

	private TNSAppSensorTracker(Context context) {
		setContext(context);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static TrackingInterface getInstance(Context context) {
		if (tracker == null) {
			tracker = new TNSAppSensorTracker(context);
		}
		return tracker;
	}

	/**
	 * This must run before appStarted, appClosed, getSite or getApplication, because all of them
	 * read this static context.
	 */
	@Override
	public void setupTracker(Context context) {
		TNSAppSensorTracker.context = context;
	}

	@Override
	public void appStarted() {
		// Each event builds a new SpringMobile and commits a map whose only entry is the action
		// code under key ac.
		SpringMobile spring = new SpringMobile(getSite(), getApplication(),
				context);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("ac", "spring.STARTED");
		spring.commit(data);
	}

	@Override
	public void appClosed() {
		SpringMobile spring = new SpringMobile(getSite(), getApplication(),
				context);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("ac", "spring.CLOSED");
		spring.commit(data);
	}

	public String getSite() {
		return context.getResources().getString(R.string.tns_site);

	}

	public String getApplication() {
		return context.getResources().getString(R.string.tns_application);
	}

}
