/*
 * Contract a sign-in backend fulfils: authenticate with credentials and screen size, returning a
 * parsed response, and log out.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.model.content.parsers.AuthenticateParser;

import java.io.IOException;

public interface AuthenticationProvider {

    AuthenticateParser authenticate(String customer, int catalog, String email, String pwd, String subscriptionNumber, String altInput, String screenSize) throws IOException;

    boolean logout();

}
