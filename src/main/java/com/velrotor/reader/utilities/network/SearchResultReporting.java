package com.velrotor.reader.utilities.network;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

/**
 * Helper class for asynchronously reporting search statistics. During a
 * single search-operation, the calling class should update the query-string and the total result
 * count as new search-results are fetched from the server. When the search-action terminates, the
 * caller must notify the class through the report()-call.
 */
public class SearchResultReporting implements Runnable {
	
	/**
	 * Unused in this class.
	 */
	private final static String TAG = SearchResultReporting.class.toString();
	
	private String query = "";
	private int count = 0;
	private final CatalogID catalogID;
	private final TrackingInterface.Action action;
	
	/**
	 * Create a new search-result reporting object.
	 * @param catalogData Catalog from where the search-result occurred.
	 * @param action Action describing which search-action occurred.
	 */
	public SearchResultReporting(CatalogID catalogData, TrackingInterface.Action action) {
		this.catalogID = catalogData;
		this.action = action;
	}

	/**
	 * Executes the reporting call. The class implements the Runnable interface
	 * to allow for external Thread management.
	 */
	@Override
	public void run() {
		// query and count are read when the thread runs, not when report() was called. Values
		// never set are reported as "" and 0.
		TrackingUtilities.getTracker().trackSearch(this.catalogID, this.query, this.action, this.count);
	}
	
	/**
	 * Update the number of search-results available for the underlying search-query.
	 * @param n number of search-results
	 */
	public void setCount(int n) {
		this.count = n;
	}
	
	/**
	 * Set the search-query under consideration.
	 * @param query the search-query
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	
	/**
	 * Report the search-operation on a new thread.
	 */
	public void report() {
		// Each call starts a separate thread and sends one tracking report. Calling it again
		// reports whatever query and count are current then.
		Thread t = new Thread(this);
		t.start();
	}

}
