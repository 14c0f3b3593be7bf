/*
 * Gives the app one set of static entry points for signing in to a catalog. Every overload narrows
 * down to the seven-argument form and fills in what is missing on the way: the screen size name
 * from the current screen, the customer and catalog from a search result or a catalog record, and
 * the credentials from the stored user preferences. That form hands the call to whichever provider
 * the factory picks at that moment, so the provider is chosen afresh for each sign-in.
 */
package com.velrotor.reader.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velrotor.reader.Application;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.utilities.Screen;

import java.io.IOException;

public final class Authenticate {

    private static final String TAG = Authenticate.class.toString();

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private Authenticate() {
    }

    public static AuthenticateParser authenticate(String customer, int catalog, String email, String pwd, String subscriptionNumber, String altInput, String screenSize) throws IOException {
        return AuthenticationFactory.getAuthenticationProvider().authenticate(customer, catalog, email, pwd, subscriptionNumber, altInput, screenSize);
    }

    public static AuthenticateParser authenticate(String customer, int catalog, String email, String pwd, String subscriptionNumber, String altInput) throws IOException {
        return authenticate(customer, catalog, email, pwd, subscriptionNumber, altInput, Screen.getScreenSize().getName());
    }

    /**
     * Stored credentials are read from the private "user_preferences" file, with an empty string
     * for any key never saved, and are URL-encoded before use. Credentials given to the explicit
     * overloads reach the provider unchanged.
     */
    public static AuthenticateParser authenticate(String customer, int catalog, String screenSize) throws IOException {
        SharedPreferences prefs = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Get encoded params
        String email = Uri.encode(prefs.getString("user_email", ""));
        String pwd = Uri.encode(prefs.getString("user_password", ""));
        String subscriptionNumber = Uri.encode(prefs.getString("user_subscription_number", ""));
        String altInput = Uri.encode(prefs.getString("user_alternative_input", ""));
        return authenticate(customer, catalog, email, pwd, subscriptionNumber, altInput, screenSize);
    }

    public static AuthenticateParser authenticate(String customer, int catalog) throws IOException {
        return authenticate(customer, catalog, Screen.getScreenSize().getName());
    }

    public static AuthenticateParser authenticate(ArchiveSearchResult archiveSearchResult) throws IOException {
        return authenticate(archiveSearchResult.getCustomer(), archiveSearchResult.getCatalog(), Screen.getScreenSize().getName());
    }

    public static AuthenticateParser authenticate (AbstractCatalogData catalog) throws IOException {
        return authenticate(catalog.getCustomer(), catalog.getCatalog());
    }

    public static AuthenticateParser authenticate (AbstractCatalogData catalog, String email, String pwd, String subscriptionNumber, String altInput) throws IOException {
        return authenticate(catalog.getCustomer(), catalog.getCatalog(), email, pwd, subscriptionNumber, altInput);
    }

    /**
     * Logout goes to the provider the factory picks at the time of the call, and its boolean
     * result is returned as is.
     */
    public static boolean clearUserLoginPreferences(Context context) {
        return AuthenticationFactory.getAuthenticationProvider().logout();
    }

}
