/*
 * Stand-in for the publisher's content server, which cannot be had: the SPiD sign-in (the OAuth
 * password grant of the SPiD server that the app's SPiD SDK asks). Credentials are checked against
 * the subscribers of the data folder (users.txt).
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class SpidToken {

    static final String WRONG_LOGIN = "Wrong e-mail address or password.";

    /** How long a token lasts, in seconds. */
    private static final int EXPIRES_IN = 3600;

    private SpidToken() {
    }

    /**
     * GET /spid/oauth/token?grant_type=password&username&password (the SDK's body parameters as the
     * query): {access_token, user_id, expires_in, token_type} for a subscriber; otherwise status 400
     * with {error: "invalid_grant", error_description}.
     */
    static Reply token(ContentServer server, Request request) {
        Publication.User user = "password".equals(request.q("grant_type"))
                ? server.data.user(request.q("username"), request.query.getOrDefault("password", ""), "") : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("error", "invalid_grant");
            answer.put("error_description", WRONG_LOGIN);
            return new Reply(400, "application/json; charset=utf-8", Out.json(answer).getBytes(StandardCharsets.UTF_8));
        }
        answer.put("access_token", "spid-" + user.subscriberId + "-" + Long.toHexString(System.nanoTime()));
        answer.put("token_type", "Bearer");
        answer.put("expires_in", EXPIRES_IN);
        answer.put("user_id", user.subscriberId);
        return Reply.json(answer);
    }
}
