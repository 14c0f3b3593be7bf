/*
 * Sends an HTTP GET to the first string parameter through SimpleHttpClient, ignores the response
 * and always returns null.
 */
package com.velrotor.areader.utilities;

import com.velrotor.reader.utilities.android.AsyncTask;

public class HttpGetAsyncTask extends AsyncTask<String, Integer, Double> {

	@Override
	protected Double doInBackground(String... params) {
		if (params != null && params[0] != null) {
			SimpleHttpClient.GET(params[0]);
		}
	    return null;
	}

}
