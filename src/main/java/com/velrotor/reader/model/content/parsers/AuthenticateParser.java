/*
 * The constructor reads an authentication response stream as JSON. It keeps the error, message,
 * reason, four URL templates and template settings, stores configured custom user-data fields in
 * shared preferences, then notifies the tracker of a login change. The URL templates contain a
 * page placeholder that the get…URL methods replace with a concrete page. Malformed JSON is logged
 * and leaves every field at its initial value; in that case no preferences are written and the
 * tracker is not notified.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateParser implements Serializable {
	
	private static final long serialVersionUID = 2958425402147064999L;
	private static final String TAG = AuthenticateParser.class.toString();
	
	private static final String URLS = "urls";
	private static final String TEASER = "teaser";
	private static final String BACKDROP = "backdrop";
	private static final String VECTOR = "vector";
	private static final String ARCHIVE = "archive";
	private static final String ERROR = "error";
	private static final String MESSAGE = "message";
	private static final String USER_DATA = "user_data";
	private static final String ACCESS_TYPE = "access_type";
	private static final String REASON = "reason";
	private static final String TEMPLATE = "template";
	private static final String SOURCE = "source";
	private static final String GENERATION = "generation";
	
	/**
	 * Every occurrence in a template is replaced, so "a/[PAGE].jpg" with page 3 becomes "a/3.jpg".
	 */
	public static final String PAGE = "[PAGE]";
	
	private String teaser = null;
	private String backdrop = null;
	private String vector = null;
	private String archive = null;
	
	private String error = null;
	private String message = null;
	
	private String reason = null;
	
	private String source = null;
	/**
	 * Stays 0 when the response has no template object or no generation key.
	 */
	private int generation;
	
	public AuthenticateParser(Context context, InputStream inputStream) throws IOException {
		String content = StreamHandling.getContent(inputStream);
		try {
			final JSONObject json = new JSONObject(content);
			L.d(TAG, "Auth response: " + json.toString());
			// A null fallback keeps these fields null when the key is absent, so callers can test
			// for presence.
			this.error = json.optString(ERROR, null);
			this.message = json.optString(MESSAGE, null);
			
			this.reason = json.optString(REASON, null);
			
			final JSONObject urlObject = json.optJSONObject(URLS);
            if (urlObject != null) {
            	this.teaser = urlObject.optString(TEASER, null);
            	this.backdrop = urlObject.optString(BACKDROP, null); 
            	this.vector = urlObject.optString(VECTOR, null);
            	this.archive = urlObject.optString(ARCHIVE, null);
            }
            
            final JSONObject userDataObject = json.optJSONObject(USER_DATA);
            if (userDataObject != null) {
            	// access_type inside user_data overrides the top-level reason; when access_type is
            	// missing, the earlier reason is kept.
            	this.reason = userDataObject.optString(ACCESS_TYPE, this.reason);
            }
            
            final JSONObject templateObject = json.optJSONObject(TEMPLATE);
            if (templateObject != null) { 
            	this.generation = templateObject.optInt(GENERATION, 0);
            	this.source = templateObject.optString(SOURCE, null);
            } 

			// Save custom user data - if any
			SharedPreferences preferences = context.getSharedPreferences("user_preferences", 0);
			SharedPreferences.Editor editor = preferences.edit();
			String[] names = context.getResources().getStringArray(R.array.authenticate_user_data_custom);
			// Each configured name is stored under "user_data_custom_" plus the name. A missing
			// key still overwrites any stored value with optString's default. Without user_data
			// nothing is put, but commit still runs.
			for (String name : names) {
				if (userDataObject != null) {
					String value = userDataObject.optString(name);
					editor.putString("user_data_custom_" + name, value);
				}
			}
			// commit writes synchronously, so the preferences are stored before the tracker is
			// notified.
			editor.commit();

			// Notify tracking after this change is complete
			TrackingUtilities.getTracker().userLoginChanged();

		} catch (final JSONException e) {
			// The exception is not rethrown: the constructor returns normally, and callers must
			// check fields such as getError for null.
			L.e(TAG, "JSONException: " + e.getMessage(), e);
			L.e(TAG, "JSON data was : " + content);
		}
	}
	
	/** Replaces the page of an URL */
	public final String getTeaserURL(final int page) {
		// Returns null when the response had no teaser URL; the backdrop, vector and archive
		// getters behave the same way on their own templates.
		return this.teaser == null ? null : this.teaser.replace(PAGE, String.valueOf(page));
	}

	/** Replaces the page of an URL */
	public final String getBackdropURL(final int page) {
		return this.backdrop == null ? null : this.backdrop.replace(PAGE, String.valueOf(page));
	}

	/** Replaces the page of an URL */
	public final String getVectorURL(final int page) {
		return this.vector == null ? null : this.vector.replace(PAGE, String.valueOf(page));
	}

	/** Replaces the page of an URL */
	public final String getArchiveURL(final int page) {
		return this.archive == null ? null : this.archive.replace(PAGE, String.valueOf(page));
	}

	public final String getTeaser() {
		return this.teaser;
	}
	
	public final String getBackdrop() {
		return this.backdrop;
	}

	public final String getVector() {
		return this.vector;
	}
	
	public final String getArchive() {
		return this.archive;
	}

	public final String getError() {
		return this.error;
	}

	public final String getMessage() {
		return this.message;
	}
	
	public String getReason() {
		return this.reason;
	}
	
	public int getGeneration() {
		return this.generation;
	}
	
	public String getSource() {
		return this.source;
	}
	
}
