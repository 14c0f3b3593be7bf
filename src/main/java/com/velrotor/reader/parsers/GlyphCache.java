package com.velrotor.reader.parsers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import androidx.collection.LruCache;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods for implementing caching of page glyphs to improve performance.
 */
public class GlyphCache {
    
    private static final String TAG = "GlyphCache";

    /**
     * Default memory cache size in number of cached glyph lists
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 6;

    private GlyphCacheParams mCacheParams;
    private LruCache<String, List<Glyph>> mMemoryCache;

    /**
     * Create a new GlyphCache object using the specified parameters.
     *
     * @param cacheParams The cache parameters to use to initialize the cache
     */
    private GlyphCache(GlyphCacheParams cacheParams) {
        init(cacheParams);
    }

    /**
     * Find and return an existing GlyphCache stored in a {@link RetainFragment}, if not found a new one is
     * created using the supplied params and saved to a {@link RetainFragment}.
     *
     * @param fragmentManager The fragment manager to use when dealing with the retained fragment.
     * @param cacheParams The cache parameters to use if the GlyphCache needs instantiation.
     * @return An existing retained GlyphCache object or a new one if one did not exist
     */
    public static GlyphCache getInstance(FragmentManager fragmentManager, GlyphCacheParams cacheParams) {
        // Search for, or create an instance of the non-UI RetainFragment
        RetainFragment mRetainFragment = findOrCreateRetainFragment(fragmentManager);

        // See if we already have a GlyphCache stored in RetainFragment
        GlyphCache glyphCache = (GlyphCache) mRetainFragment.getObject();

        // No existing GlyphCache, create one and store it in RetainFragment
        if (glyphCache == null) {
            glyphCache = new GlyphCache(cacheParams);
            mRetainFragment.setObject(glyphCache);
        }

        return glyphCache;
    }
    
    /**
     * Initialize the cache, providing all parameters.
     *
     * @param cacheParams The cache parameters to initialize the cache
     */
    private void init(GlyphCacheParams cacheParams) {
        mCacheParams = cacheParams;
        
        // Set up memory cache
        mMemoryCache = new LruCache<String, List<Glyph>>(mCacheParams.memCacheSize) {
            /**
             * Log the removed entry that is no longer being cached.
             */
            @Override
            protected void entryRemoved(boolean evicted, String key, List<Glyph> oldValue, List<Glyph> newValue) {
                L.d(TAG, "Removed glyphs for " + key);
            }

            /**
             * Each non-null glyph list counts as one entry.
             */
            @Override
            protected int sizeOf(String key, List<Glyph> value) {
                return (value != null) ? 1 : 0;
            }
        };

    }

    /**
     * Parse the vector file and add its glyphs to the memory cache if they are not cached yet
     *
     * @param context
     * @param vectorFilename
     */
    public synchronized void loadGlyphsToCache(Context context, String vectorFilename) {
        List<Glyph> glyphs = getGlyphsFromMemCache(vectorFilename);
        
        if (glyphs == null) {
        	Storage storage = Storage.getStorage(context);
        	if(storage.doesFileExists(vectorFilename)) {
        		FileInputStream vectorFileInputStream = null;
        		try {
        			vectorFileInputStream = storage.loadFile(vectorFilename, false);
                    // The reader wraps the stream. loadVectorData closes the reader, and the
                    // finally below closes the stream again in case the reader was never built.
                    BufferedReader vectorReader = new BufferedReader(new InputStreamReader(vectorFileInputStream), context.getResources().getInteger(R.integer.buffer_size_2k));
                    glyphs = loadVectorData(context, vectorReader, 0);
                    // addGlyphsToCache ignores a null list, so a failed parse leaves no entry.
                    addGlyphsToCache(vectorFilename, glyphs);
        		} finally {
        			if (vectorFileInputStream != null) {
        				try {
							vectorFileInputStream.close();
						} catch (IOException e) {
						}
        			}
        		}
            }
        }
    }

    /**
     * Load vector data from a Reader.
     *
     * @param context
     * @param vectorReader
     * @param pageDelta
     */
    private List<Glyph> loadVectorData(Context context, Reader vectorReader, int pageDelta) {
        // The lock is class-wide, so only one file is parsed at a time across every GlyphCache
        // instance.
        synchronized (Glyph.class){
	        // Parse and create Glyphs
	    	
            List<Glyph> glyphs = new ArrayList<Glyph>();
	        
            int[] sizeInformation = new int[PageParser.SIZE_ARRAY];
	        char[] charBuffer = new char[PageParser.CHAR_BUFFER_SIZE];
	        Reader aVectorReader = vectorReader;
	        try {
                // Consumes the header up to and including '!'. The returned string excludes the
                // '!', which is why parseContent is given its length as a position.
                String sizeInformationString = PageParser.readSizeInformation(aVectorReader, charBuffer);
	            try {
                    PageParser.parseOffSetAndSize(sizeInformation, sizeInformationString);
                } catch (NumberFormatException nfe) {
                    throw new RuntimeException(context.getResources().getString(R.string.log_error_parsing_size, 0, 0), nfe);
                }
	            long startTimeParse = System.nanoTime();
	            // Shifts glyphs right by whole page widths. With pageDelta 0, as passed here, the
	            // offset is 0.
	            int bitmapOffset = pageDelta * sizeInformation[PageParser.WIDTH];
                PageParser.parseContent(null, aVectorReader, glyphs, sizeInformationString.length(), bitmapOffset);
                int nanosecondsInMilliseconds = context.getResources().getInteger(R.integer.nano_seconds_in_milliseconds);
                // Elapsed nanoseconds are divided by the resource integer before being logged.
                L.v(TAG, context.getResources().getString(R.string.log_time_parsing_vector_format, (System.nanoTime() - startTimeParse) / nanosecondsInMilliseconds, -1, false));
            } catch (IOException e) {
                L.e(TAG, context.getResources().getString(R.string.log_error_parsing_content), e);
                // A read or header-format error yields null rather than a partial list.
                return null;
            } finally {
                if (vectorReader != null) {
                    try {
                        vectorReader.close();
                    } catch (IOException e) {
                        L.w(TAG, context.getResources().getString(R.string.log_error_closing_reader), e);
                    }
                }
            }
            return glyphs;
        }
    }
    
    /**
     * Adds a glyphs to the memory cache.
     *
     * @param key The key used to store the glyphs.
     * @param glyph The glyphs to store.
     */
    public void addGlyphsToCache(String key, List<Glyph> glyph) {
        // Add to memory cache
        if (key != null && glyph != null && mMemoryCache != null) {
            mMemoryCache.put(key, glyph);
        }
    }

    /**
     * @param key The key used to find the glyphs.
     * @return The cached glyphs, or null if not found.
     */
    public List<Glyph> getGlyphsFromMemCache(String key) {
        List<Glyph> memValue = null;
        // Retrieve glyphs from memory cache
        if (mMemoryCache != null) {
            memValue = mMemoryCache.get(key);
        }
        return memValue;
    }

    /**
     * Clears the memory cache associated with this GlyphCache object.
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            // Each evicted entry passes through entryRemoved.
            mMemoryCache.evictAll();
        }
    }

    /**
     * Locate an existing instance of this Fragment or if not found, create and
     * add it using FragmentManager.
     *
     * @param fm The FragmentManager manager to use.
     * @return The existing instance of the Fragment or the new instance if just
     *            created.
     */
    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // The cache's TAG doubles as the fragment tag, so there is one retained fragment per
        // FragmentManager.
        RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (mRetainFragment == null) {
            mRetainFragment = new RetainFragment();
            // commitAllowingStateLoss lets this run after the activity state is saved. The
            // fragment is only retained state, so losing the transaction costs just a rebuilt
            // cache.
            fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
        }
        return mRetainFragment;
    }

    /**
     * Data holder for glyphs cache behavior.
     */
    public static class GlyphCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
    }

    /**
     * A simple non-UI Fragment that stores a single object and is
     * persisted across configuration changes.
     */
    public static class RetainFragment extends Fragment {
        private Object mObject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Make sure this Fragment is retained over a configuration change
            setRetainInstance(true);
        }

        public void setObject(Object object) {
            mObject = object;
        }

        public Object getObject() {
            return mObject;
        }
    }
    

}
