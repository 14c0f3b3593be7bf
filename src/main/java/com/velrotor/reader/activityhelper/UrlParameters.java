/*
 * Bracketed placeholder tokens, each naming a value to fill into a URL, such as an access token,
 * email, customer, user id or last sync time.
 */
package com.velrotor.reader.activityhelper;

public interface UrlParameters {
    String ACCESS_TOKEN = "[ACCESS_TOKEN]";
    String REFRESH_TOKEN = "[REFRESH_TOKEN]";

    String PASSWORD = "[PASSWORD]";
    String EMAIL = "[EMAIL]";
    String CUSTOMER = "[CUSTOMER]";
    String SUBSCRIPTION = "[SUBSCRIPTION]";
    String EXTRAS = "[EXTRAS]";
    String USER_ID = "[USER_ID]";
    String LAST_SYNC = "[LAST_SYNC]";





}
