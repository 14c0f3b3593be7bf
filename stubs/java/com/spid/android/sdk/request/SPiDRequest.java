/*
 * Stand-in for the SPiD Android SDK (com.spid.android.sdk), which cannot be had: it has no Maven
 * coordinates. Only what spid/SPiDUtilities, SPiDValidate and the flavour trackers call. There is no
 * SPiD server: the client is never authorised, and every request ends unsuccessful.
 */
package com.spid.android.sdk.request;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.exceptions.SPiDException;
import com.spid.android.sdk.reponse.SPiDResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A request to the SPiD server, run once on an executor (or the caller's thread) and awaited with
 * {@link #get}. With no SPiD server every request ends with an unsuccessful answer.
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
            response = new SPiDResponse(new SPiDException("No SPiD server to answer " + method + " " + path));
        }
        onResponse(response);
        return response;
    }

    /** Whether the request needs a signed-in user. */
    protected boolean requiresAuthorization() {
        return true;
    }

    /** Hands the answer to the request's listener. */
    protected void onResponse(SPiDResponse response) {
    }
}
