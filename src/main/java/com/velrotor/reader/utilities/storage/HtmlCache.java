/*
 * Keeps strings of HTML by key in two tiers: an LruCache in memory sized in kilobytes, and one
 * file per key in params.diskCacheDir, named by the hex MD5 of the key. addHtmlToCache writes both
 * tiers and then trims the folder to diskCacheSize by deleting the least recently modified files.
 * getHtml tries memory first and, on a miss, reads the file back into memory. The disk tier is
 * used only after initDiskCache has found or made the folder, and close turns it off again until
 * the next initDiskCache. Disk work runs under the instance lock, so only one caller touches the
 * folder at a time.
 */
package com.velrotor.reader.utilities.storage;

import android.content.Context;
import android.util.LruCache;

import com.velrotor.reader.utilities.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cache of the HTML made from the template package (spreads and articles of the dynamic reader):
 * in memory, and in files of a folder of the cache directory, each named by its key's hash. A new
 * template package clears it.
 */
public class HtmlCache {

    private static final String TAG = HtmlCache.class.toString();

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HtmlCacheParams params;

    private final LruCache<String, String> memoryCache;

    private boolean diskCacheReady = false;

    public HtmlCache(HtmlCacheParams params) {
        this.params = params;
        // LruCache rejects a maximum of zero or less, so Math.max keeps it at least 1; the maximum
        // is in the unit sizeOf returns, kilobytes.
        memoryCache = new LruCache<String, String>(Math.max(1, params.memCacheSize)) {
            // Each entry weighs its UTF-16 size in whole kilobytes, at least 1: 3000 chars are
            // 6000 bytes, and 6000 / 1024 = 5; 100 chars would give 0 and count as 1.
            @Override
            protected int sizeOf(String key, String html) {
                // kilobytes (two bytes a char)
                return Math.max(1, html.length() * 2 / 1024);
            }
        };
        // When this is off, the disk tier stays unused until initDiskCache is called.
        if (params.initDiskCacheOnCreate) {
            initDiskCache();
        }
    }

    /** Makes the folder of the disk cache (not on the main thread). */
    public synchronized void initDiskCache() {
        if (!diskCacheReady && params.diskCacheDir != null) {
            // The flag turns true only when the folder already exists or mkdirs makes it; with a
            // null folder it stays false and every disk step is skipped.
            diskCacheReady = params.diskCacheDir.isDirectory() || params.diskCacheDir.mkdirs();
        }
    }

    public void addHtmlToCache(String key, String html) {
        if (key == null || html == null) {
            return;
        }
        // Memory is filled before the lock, so a skipped or failed disk write still leaves the
        // HTML cached in memory.
        memoryCache.put(key, html);
        synchronized (this) {
            if (!diskCacheReady) {
                return;
            }
            OutputStream out = null;
            try {
                // A second add with the same key overwrites the same file, since the file name
                // depends only on the key.
                out = new FileOutputStream(fileFor(key));
                out.write(html.getBytes(UTF_8));
            } catch (IOException e) {
                L.w(TAG, "Cannot cache the HTML of " + key, e);
            } finally {
                closeQuietly(out);
            }
            // Trimming runs even after a failed write, so the folder size is checked on every add
            // while the disk tier is on.
            trimDiskCache();
        }
    }

    /** The cached HTML of the key, or null. */
    public String getHtml(String key) {
        if (key == null) {
            return null;
        }
        // The memory lookup needs no lock of this class, since LruCache synchronizes its own
        // access.
        String html = memoryCache.get(key);
        if (html != null) {
            return html;
        }
        synchronized (this) {
            File file = diskCacheReady ? fileFor(key) : null;
            if (file == null || !file.isFile()) {
                return null;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The buffer takes the file's length at this moment; the loop reads until it is
                // full or the stream ends early, and only the bytes read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                html = new String(bytes, 0, read, UTF_8);
                // A disk hit is copied into memory, so the next getHtml for the key skips the
                // file.
                memoryCache.put(key, html);
                return html;
            } catch (IOException e) {
                L.w(TAG, "Cannot read the cached HTML of " + key, e);
                return null;
            } finally {
                closeQuietly(in);
            }
        }
    }

    /** Empties the memory and the disk cache. */
    public synchronized void clearCache() {
        memoryCache.evictAll();
        // Files are deleted even while the disk tier is off, and the ready flag is left as it is,
        // so later adds keep writing to the folder.
        File[] files = params.diskCacheDir == null ? null : params.diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    L.w(TAG, "Cannot delete " + file);
                }
            }
        }
    }

    /** Lets go of the memory cache; the disk cache stays for the next one. */
    public synchronized void close() {
        memoryCache.evictAll();
        // The files stay; from now on adds and reads use memory only, until initDiskCache sets the
        // flag again.
        diskCacheReady = false;
    }

    private File fileFor(String key) {
        return new File(params.diskCacheDir, hashKey(key));
    }

    /** Keeps the disk cache under its size by deleting the oldest files. */
    private void trimDiskCache() {
        File[] files = params.diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= params.diskCacheSize) {
            return;
        }
        // Oldest modification time first, so the files written longest ago are deleted first.
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= params.diskCacheSize) {
                break;
            }
            long length = file.length();
            // A file that cannot be deleted is not subtracted, and the loop moves on to the next
            // one.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    /**
     * The 16 MD5 bytes become 32 lowercase hex digits, each byte masked to 0 to 255 so that
     * negative bytes still print as two digits; without MD5 the decimal String.hashCode of the key
     * is used.
     */
    static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes(UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Where and how large the cache is. */
    public static class HtmlCacheParams {

        public File diskCacheDir;

        /** kilobytes */
        public int memCacheSize = 1024;

        /** bytes */
        public int diskCacheSize = 10 * 1024 * 1024;

        public boolean initDiskCacheOnCreate = false;

        public HtmlCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
    }
}
