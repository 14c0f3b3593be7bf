/*
 * Stand-in for the publisher's content server, which cannot be had: access checks. Credentials are
 * checked against the subscribers of the data folder (users.txt); free issues need none.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;

final class Access {

    static final String NOT_LOGGED_IN = "This issue needs a subscription. Please log in.";
    static final String WRONG_LOGIN = "The e-mail address and password, or the subscription number, are not right.";

    private Access() {
    }

    /**
     * GET /authenticate?customer&catalog&email&password&subscription&app&udid&display&os&platform
     * [&alternative]: access to an issue, as the JSON that AuthenticateParser reads. A free issue is
     * open to all; any other needs a subscriber's e-mail and password, or subscription number, or a
     * purchase of the issue that this device (udid) reported (/order). Granted:
     * {reason, urls{teaser, backdrop, vector, archive} with "[PAGE]" for the page number, user_data
     * {access_type, subscriber_id, name}, template{generation, source}}, and no "error" key (the app's
     * org.json would read an "error": null as the text "null"). Refused: {error, message, reason}.
     */
    static Reply authenticate(ContentServer server, Request request) {
        Publication data = server.data;
        Publication.Issue issue = Catalog.ours(data, request.q("customer"), "")
                ? data.issue(request.number("catalog", -1)) : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (issue == null) {
            answer.put("error", "unknown_issue");
            answer.put("message", "There is no such issue.");
            answer.put("reason", "unknown_issue");
            return Reply.json(answer);
        }
        Publication.User user = user(data, request);
        boolean bought = Orders.bought(server, request.q("udid"), data.customer, issue.catalog);
        if (!issue.free && user == null && !bought) {
            return Reply.json(refusal(request));
        }
        answer.put("reason", user != null ? "subscriber" : bought ? "purchase" : "free");
        Map<String, Object> urls = new LinkedHashMap<>();
        for (String kind : new String[] {"teaser", "backdrop", "vector", "archive"}) {
            urls.put(kind, server.pageUrl(issue, "[PAGE]", kind));
        }
        answer.put("urls", urls);
        answer.put("user_data", userData(user));
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("generation", data.templateGeneration);
        template.put("source", server.getBaseUrl() + "/templates/" + data.customer + "/" + data.folder
                + "/templates.zip?generation=" + data.templateGeneration);
        answer.put("template", template);
        return Reply.json(answer);
    }

    /**
     * GET /validate?customer&email&password&subscription&platform: a login check, as
     * StandardValidationProvider reads it: {access_granted, reason, message}.
     */
    static Reply validate(ContentServer server, Request request) {
        Publication.User user = Catalog.ours(server.data, request.q("customer"), "") ? user(server.data, request) : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_granted", user != null);
        if (user != null) {
            answer.put("reason", "subscriber");
            answer.put("message", "Logged in as " + user.name + ".");
        } else {
            Map<String, Object> refusal = refusal(request);
            answer.put("reason", refusal.get("reason"));
            answer.put("message", refusal.get("message"));
        }
        return Reply.json(answer);
    }

    /**
     * GET /rss/authenticate?email&password&udid&os&display&platform: access to the full feeds, as
     * AuthenticateParser reads it; refused with the error "No access!" that ImageRSSListActivity checks.
     */
    static Reply rssAuthenticate(ContentServer server, Request request) {
        Publication.User user = user(server.data, request);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("error", "No access!");
            answer.put("message", "You need to log in to read this content.");
            answer.put("reason", refusal(request).get("reason"));
        } else {
            answer.put("reason", "subscriber");
            answer.put("user_data", userData(user));
        }
        return Reply.json(answer);
    }

    /** The subscriber the request's credentials name, or null. */
    static Publication.User user(Publication data, Request request) {
        return data.user(request.q("email"), request.query.getOrDefault("password", ""), request.q("subscription"));
    }

    private static Map<String, Object> refusal(Request request) {
        boolean tried = !request.q("email").isEmpty() || !request.q("password").isEmpty()
                || !request.q("subscription").isEmpty();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", tried ? "invalid_credentials" : "no_access");
        answer.put("message", tried ? WRONG_LOGIN : NOT_LOGGED_IN);
        answer.put("reason", tried ? "invalid_credentials" : "not_logged_in");
        return answer;
    }

    private static Map<String, Object> userData(Publication.User user) {
        Map<String, Object> userData = new LinkedHashMap<>();
        userData.put("access_type", user != null ? "subscription" : "free");
        if (user != null) {
            userData.put("subscriber_id", user.subscriberId);
            userData.put("name", user.name);
        }
        return userData;
    }
}
