/*
 * Click listener that opens the spread activity with a demo catalog for one customer. It holds the
 * activity only through a SoftReference.
 */
package com.velrotor.reader.listener;

import android.view.View;

import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.utilities.AbstractServerActivity;

import java.lang.ref.SoftReference;

public class DemoButtonClickListener implements  View.OnClickListener {
	
	//Not strong reference
	private final SoftReference<AbstractServerActivity> activitySoftReference;
    private final String customer;
    private final int catalog;

    public DemoButtonClickListener(AbstractServerActivity activity, String customer) {
        // Without an explicit catalog, -1 is passed on as the catalog value.
        this(activity, customer, -1);
    }

    public DemoButtonClickListener(AbstractServerActivity activity, String customer, int catalog) {
		activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
	    this.customer = customer;
        this.catalog = catalog;
	}

	@Override
	public void onClick(View view) {
		final AbstractServerActivity activity = activitySoftReference.get();
		// get() returns null once the reference has been cleared, and in that case the click does
		// nothing.
		if (activity != null) {
			SpreadActivity.startSpreadActivityWithDemoCatalog(activity, customer, catalog);
		}
	}
}
