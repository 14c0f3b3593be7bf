/*
 * Dialog fragment declared in layout XML that inflates a layout and can wire one button to open a
 * URL. Depending on an attribute, the URL opens through an external ACTION_VIEW intent or through
 * WebPageActivity, and a tracking event may be recorded first. All settings come from attributes
 * read in onInflate.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.lang.ref.SoftReference;

public class HtmlButtonFragment extends DialogFragment {

	private String url;
	private int resourceId;
	private int buttonResourceId;
	private boolean openExternal;
	private String trackingId;

	/**
	 * The host activity is held only softly; if it has been cleared, clicks do nothing.
	 */
	private SoftReference<Activity> activitySoftReference;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		activitySoftReference = new SoftReference<Activity>(activity);
		TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.HtmlButtonArguments);
		url = (String) typedArray.getText(R.styleable.HtmlButtonArguments_action_url);
		openExternal = typedArray.getBoolean(R.styleable.HtmlButtonArguments_open_external, false);
		resourceId = typedArray.getResourceId(R.styleable.HtmlButtonArguments_drawable, 0);
		buttonResourceId = typedArray.getResourceId(R.styleable.HtmlButtonArguments_button_id, 0);
		trackingId = typedArray.getString(R.styleable.HtmlButtonArguments_tracking_id);
		typedArray.recycle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With a non-null container, the two-argument inflate attaches the layout and returns the
		// container, so the button is looked up inside it.
		View view = inflater.inflate(resourceId, container);
		// A button id of 0 (the default) means no button is wired.
		if (buttonResourceId > 0) {
			view.findViewById(buttonResourceId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Activity activity = activitySoftReference.get();
					if (activity != null) {
						if (url != null) {
							// A buy attempt is tracked only when a non-empty tracking id is set,
							// and only if there is a URL to open.
							if ((trackingId != null) && (trackingId.length() > 0)) {
								TrackingUtilities.getTracker().trackBuyAttempt(trackingId);
							}
							if (openExternal) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								activity.startActivity(intent);
							} else {
								WebPageActivity.startWebPageActivity(activity, url);
							}
						}
					}
				}
			});
		}
		return view;
	}
	
	
}
