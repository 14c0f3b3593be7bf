package com.velrotor.areader.fragments.tabbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.fragments.tabbar.VelrotorTabBarItem;
import com.velrotor.reader.spid.SPiDUtilities;

import no.norbevex.reader.R;

/** The tabBar item that displays the login status of the user. */
public class LoginTabBarItem extends VelrotorTabBarItem {

	private static final String TAG = LoginTabBarItem.class.toString();
	
	private Button mButton;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Change button text if the user is authorized or not when you return
		// to the app
		if (SPiDUtilities.getClient().isAuthorized()) {
			mButton.setText(getResources().getString(R.string.logout));		
		} else {
			mButton.setText(getResources().getString(R.string.login));
		}
	}
	
	// On click, open the LoginActivity
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast assumes the view from the superclass is a Button. onResume needs mButton to be
		// set here first.
		mButton = (Button) super.onCreateView(layoutInflater, container, savedInstanceState);
		// Inside LoginActivity the item is shown selected and disabled, so it cannot reopen the
		// screen already showing.
		if(getActivity() instanceof LoginActivity) {
			mButton.setEnabled(false);
			mButton.setSelected(true);
		}
		else {
			mButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Activity activity = getActivity();
					// The fragment may be detached by the time the click arrives, so getActivity()
					// can return null.
					if(activity != null) {
						LoginActivity.startLoginActivity(activity);
					}				
				}
			});
		}
		
		return mButton;
		
	}
}
