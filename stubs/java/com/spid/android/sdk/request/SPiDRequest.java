/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. Requests go
 * as GET (the body parameters as the query) to the configured server URL, which points at the content
 * server stand-in; a sign-in that it accepts authorises the client.
 */
package com.spid.android.sdk.request;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.accesstoken.SPiDAccessToken;
import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.reponse.SPiDResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A request to the SPiD server, run once on an executor (or the caller's thread) and awaited with
 * {@link #get}. An answer with an error status carries the server's error_description as its exception.
 */
public class SPiDRequest {
    protected final String method;
    protected final String path;
    private final Map<String, String> bodyParameters = new LinkedHashMap<>();
    private final FutureTask<SPiDResponse> task = new FutureTask<>(this::run);

    public SPiDRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    public void addBodyParameter(String key, String value) {
        bodyParameters.put(key, value);
    }

    public Map<String, String> getBodyParameters() {
        return bodyParameters;
    }

    /** Runs the request on the caller's thread. */
    public SPiDRequest execute() {
        task.run();
        return this;
    }

    /** Runs the request on {@code executor}. */
    public SPiDRequest executeOnExecutor(Executor executor) {
        executor.execute(task);
        return this;
    }

    /** Runs the request with the signed-in user's token. */
    public void executeAuthorizedRequest() {
        execute();
    }

    public SPiDResponse get() throws InterruptedException, ExecutionException {
        return task.get();
    }

    public SPiDResponse get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return task.get(timeout, unit);
    }

    private SPiDResponse run() {
        SPiDResponse response;
        if (SPiDClient.getInstance().getConfig() == null) {
            response = new SPiDResponse(new SPiDException("SPiD client is not configured"));
        } else if (!SPiDClient.getInstance().isAuthorized() && requiresAuthorization()) {
            response = new SPiDResponse(new SPiDException("Not authorised: " + path));
        } else {
            response = send(SPiDClient.getInstance().getConfig().getServerURL());
        }
        onResponse(response);
        return response;
    }

    private SPiDResponse send(String serverUrl) {
        StringBuilder url = new StringBuilder(serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl);
        url.append(path);
        char separator = '?';
        Map<String, String> query = new LinkedHashMap<>(bodyParameters);
        SPiDAccessToken token = SPiDClient.getInstance().getAccessToken();
        if (requiresAuthorization() && token != null) {
            query.put("oauth_token", token.getAccessToken());
        }
        try {
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                url.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            connection.disconnect();
            if (code >= 400) {
                JSONObject error;
                try {
                    error = new JSONObject(body);
                } catch (JSONException e) {
                    error = new JSONObject();
                }
                String description = error.optString("error_description", error.optString("error", "SPiD answered " + code));
                return new SPiDResponse(code, body, new SPiDException(description));
            }
            return new SPiDResponse(code, body);
        } catch (IOException e) {
            return new SPiDResponse(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }

    /** Whether the request needs a signed-in user. */
    protected boolean requiresAuthorization() {
        return true;
    }

    /** Hands the answer to the request's listener. */
    protected void onResponse(SPiDResponse response) {
    }
}
