package com.velrotor.areader.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.velrotor.reader.WebPageActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import no.norbevex.reader.R;

public class ApplicationUtility {
	/**
	 * Written by availableOnGooglePlay on a background thread. It stays false until that check
	 * gets a 200, so a click before then shows the "coming soon" toast.
	 */
	private static boolean availableInMarket = false;
	
	/**
	 * Open external app (For example Pluss) from this app.
	 * 
	 * @param activity
	 *            the current Activity.
	 * @param targetPackageName
	 *            the targeted external application package name.
	 */
	public static void openExternalApplication(final Activity activity, final String targetPackageName) {
		// Resources, the package manager and the toast use the base context. The dialog and
		// started activities use the activity itself.
		final Context context = activity.getBaseContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String alert = String.format(context.getResources().getString(R.string.pluss_message_alert),context.getResources().getString(R.string.pluss_app));
		builder.setMessage(alert);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Open the target application if installed.
				if (isAppInstalledOnDevice(targetPackageName,context)) {
					Intent launchTargetAppIntent = context.getPackageManager()
							.getLaunchIntentForPackage(targetPackageName);
					activity.startActivity(launchTargetAppIntent);
				}else{

						// Only when the package is not installed does the store availability
						// decide between opening the store and showing a toast.
						if(availableInMarket == true){
							// The target application is available in the market:
							// open the Google Play Store app if installed,
							// otherwise open the web page link for download.
							if (isAppInstalledOnDevice(context.getString(
									R.string.play_store_package_name), context)) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW);
								marketIntent.setData(Uri
										.parse(context
												.getString(
														R.string.play_store_uri_scheme,
														targetPackageName)));
								activity.startActivity(marketIntent);
							} else {
								String url = context
										.getString(
												R.string.google_play_store_direct_link,
												targetPackageName);
								WebPageActivity.startWebPageActivity(activity,
										url);
							}
						}else{
							Toast.makeText(context, context.getString(R.string.coming_soon_in_play_store), Toast.LENGTH_LONG).show();
						}


				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * Check application available in google play store
	 * 
	 * @param packageName
	 *            application package name
	 */
	public static void availableOnGooglePlay(final String packageName,
			final Context context) {

		// The request runs off the calling thread. Any failure is swallowed and leaves the flag
		// unchanged.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(context.getString(
							R.string.google_play_store_direct_link, packageName));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					// Any status other than 200, including a redirect, counts as not available.
					availableInMarket = conn.getResponseCode() == 200;
					

				} catch (MalformedURLException e) {
					// Do nothing
				} catch (IOException e) {
					// Do nothing
				}
			}

		});
		thread.start();
	}

	/**
	 * Check whether target internal or external application installed on user
	 * device or not.
	 * 
	 * @param targetPackageName
	 *            application package name.
	 * @param context
	 *            the current context.
	 * @return boolean indicating whether application installed or not.
	 */
	public static boolean isAppInstalledOnDevice(String targetPackageName,
			Context context) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed. That
		// exception is the only path that returns false.
		boolean launched = true;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(targetPackageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			launched = false;
		}
		return launched;
	}
}
