package com.velrotor.reader.model.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.Replace;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches what the reader reads from the network, and takes URLs apart.
 */
public final class URLHelper {

    /**
     * One shared client for every request lets OkHttp reuse its connections. The timeouts are 20 s
     * to connect and 60 s for each read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private URLHelper() {
    }

    /** The answer to a GET of the URL; the caller closes it. */
    public static Response getHttpResponse(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return CLIENT.newCall(request).execute();
    }

    /** The body of a successful GET of the URL; an answer other than 2xx is an IOException. */
    public static InputStream getInputStream(String url) throws IOException {
        Response response;
        try {
            // A malformed URL makes OkHttp's Request.Builder throw IllegalArgumentException. It is
            // turned into an IOException, so callers catch a single type.
            response = getHttpResponse(url);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid URL " + url, e);
        }
        if (!response.isSuccessful()) {
            // Closing before the throw releases the connection. The status code can still be read
            // afterwards.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // The caller must close this stream to release the connection.
        return response.body().byteStream();
    }

    /**
     * Fills the placeholders that every server URL may hold with the app's own values: the
     * customer, the app's name and version, the device id, the platform and OS, the language and
     * the sharing host. A caller's own value for a placeholder, set afterwards, takes over.
     */
    public static Replace enrichUrl(Replace url) {
        Context context = Application.getAppContext();
        return url.replaceOptional("CUSTOMER", context.getString(R.string.customer_prefix))
                .replaceOptional("APP_NAME", context.getString(R.string.app_name))
                .replaceOptional("APP_VERSION", Application.getVersionName())
                .replaceOptional("UDID", ReaderPreferenceUtilities.getPreferencesString("preference_unique_id"))
                .replaceOptional("PLATFORM", "android")
                .replaceOptional("OS", Build.VERSION.RELEASE)
                .replaceOptional("LANGUAGE", Locale.getDefault().getLanguage())
                .replaceOptional("HOSTNAME", context.getString(R.string.share_hostname));
    }

    /** The URL with the app's own placeholders filled (see {@link #enrichUrl(Replace)}). */
    public static String enrichUrl(String url) {
        return enrichUrl(Replace.in(url)).format().toString();
    }

    public static boolean isValidHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The URL with the value of its password parameter hidden, for showing or logging it. */
    public static String removePassword(String url) {
        // The match ignores case and runs up to the next '&'. For example,
        // "a?user=x&Password=abc&b=1" becomes "a?user=x&Password=***&b=1".
        return url == null ? null : url.replaceAll("(?i)(password=)[^&]*", "$1***");
    }

    /** The query parameters of the URI, by name. */
    public static Map<String, String> splitQuery(Uri uri) {
        Map<String, String> query = new LinkedHashMap<>();
        // Android's Uri throws on the query of an opaque URI such as "mailto:x", so such a URI
        // gives an empty map.
        if (uri == null || uri.isOpaque()) {
            return query;
        }
        for (String name : uri.getQueryParameterNames()) {
            // A name given more than once keeps its first value. Names stay in the order they
            // appear.
            query.put(name, uri.getQueryParameter(name));
        }
        return query;
    }
}
