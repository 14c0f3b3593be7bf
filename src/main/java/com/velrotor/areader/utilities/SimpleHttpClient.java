/*
 * Sends an HTTP GET with the Apache client, discards the response and logs failures instead of
 * throwing. A null URL does nothing.
 */
package com.velrotor.areader.utilities;

import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SimpleHttpClient {
	public static String TAG = SimpleHttpClient.class.toString();
	
	public static void GET(String url) {
		if (url != null) {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			
			// A URL that cannot be parsed is logged and ends the call before any request is made.
			try {
				request.setURI(new URI(url));
			} catch (URISyntaxException e) {
				L.e(TAG, e.getMessage());
				L.e(TAG, "Could not generate URI for HTTP request");
				return;
			}
			
			try {
				// Any HTTP status, error codes included, is logged as a completed GET; only I/O
				// exceptions reach the failure branch.
				client.execute(request);
				L.v(TAG, "HTTP GET: " + url);
			} catch (IOException e) {
				L.e(TAG, e.getMessage());
				L.e(TAG, "Failed HTTP GET: " + url);
			}
		}
	}
}
