/*
 * Keeps a list of URL and timestamp pairs in memory, loaded from a private app file when
 * constructed and written back only when store() is called. update records the latest time for a
 * URL, getUrlsOlder lists URLs whose time is before a cutoff, and remove drops entries. None of
 * these three touch the file, so their changes are lost unless store follows. A missing file gives
 * an empty list, and an unreadable one is deleted and also gives an empty list.
 */
package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

	public static class Pair implements Serializable {

		private static final long serialVersionUID = 8234481864057866462L;

		private long timestamp;
		private String url;

		public Pair() {

		}

		public Pair(String url, long timestamp) {
			this.url = url;
			this.timestamp = timestamp;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * readObject must read the fields in the same order they are written here: the timestamp
		 * first, then the url.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.writeLong(timestamp);
			stream.writeObject(url);
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			timestamp = stream.readLong();
			url = (String) stream.readObject();
		}
	}

	private ArrayList<Pair> cache;
	private final String filename;
	private final Context context;
	private static final String TAG = CacheManager.class.toString();

	@SuppressWarnings("unchecked")
	public CacheManager(Context context, String filename) {
		this.filename = filename;
		this.context = context;
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(context.openFileInput(filename));
			this.cache = (ArrayList<Pair>) ois.readObject();
		} catch (FileNotFoundException e) {
			this.cache = new ArrayList<Pair>();
		} catch (Exception e) {
			// Any other read failure, including a stored object that is not an ArrayList, deletes
			// the file so the next construction does not hit the same error.
			this.context.deleteFile(filename);
			this.cache = new ArrayList<Pair>();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					L.w(TAG, this.context.getString(R.string.log_warn_closing_stream), e);
				}
			}
		}
	}

	public void update(String url) {
		update(url, System.currentTimeMillis());
	}

	/**
	 * Every pair with an equal url gets the new time, and a new pair is appended only when none
	 * matched, so this method never adds a second pair for a URL.
	 */
	public void update(String url, long timestamp) {
		boolean found = false;

		for (Pair pair : cache) {
			if (url.equals(pair.getUrl())) {
				pair.setTimestamp(timestamp);
				found = true;
			}
		}

		if (!found) {
			cache.add(new Pair(url, timestamp));
		}
	}

	public List<String> getUrlsOlder(long timestamp) {
		List<String> urls = new ArrayList<String>();

		for (Pair pair : cache) {
			// Strictly older: with pairs at 100 and 200 and a cutoff of 200, only the url stored
			// at 100 is returned.
			if (pair.getTimestamp() < timestamp) {
				urls.add(pair.getUrl());
			}
		}

		return urls;
	}

	public void remove(String url) {
		for (int i = 0; i < cache.size(); i++) {
			if (url.equals(cache.get(i).getUrl())) {
				cache.remove(i);
			}
		}
	}

	public void store() {
		ObjectOutputStream oos = null;

		try {
			// MODE_PRIVATE replaces the whole file with the current list.
			oos = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
			oos.writeObject(cache);
		} catch (IOException e) {
			L.e(TAG, context.getString(R.string.log_warn_deleting_cache_file), e);
			// A failed write deletes the file so that a partly written file is not read later, and
			// the next construction starts empty.
			context.deleteFile(filename);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					L.w(TAG, context.getString(R.string.log_warn_closing_stream), e);
				}
			}
		}
	}
}
