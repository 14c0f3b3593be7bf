/*
 * Stand-in for the publisher's content server, which cannot be had: the in-app purchases the app
 * reports (url_update_order, billing.BillingListener and ui.BuyFragment). A purchased order whose
 * payload names an issue ("customer/catalog") opens that issue to the device (udid) that reported it,
 * for as long as this server runs. Only a purchase the billing stand-in made (a test's own call) is
 * ever reported.
 * JDK only: this class is also compiled into the app's classes.
 */
package com.velrotor.stubs.server;

import com.velrotor.stubs.server.ContentServer.Reply;
import com.velrotor.stubs.server.ContentServer.Request;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class Orders {

    /** Per running server: "udid customer/catalog" of each issue bought. */
    private static final Map<ContentServer, Set<String>> BOUGHT = Collections.synchronizedMap(new WeakHashMap<>());

    private Orders() {
    }

    /**
     * GET /order?order&product&state&time&payload&udid&email: registers a purchase; {order, product,
     * quantity} when it is a purchased order, else {error, message}.
     */
    static Reply order(ContentServer server, Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (request.q("order").isEmpty() || request.q("product").isEmpty() || request.q("udid").isEmpty()
                || !"purchased".equals(request.q("state"))) {
            answer.put("error", "invalid_order");
            answer.put("message", "The order is not a completed purchase.");
            return Reply.json(answer);
        }
        if (request.q("payload").contains("/")) {
            BOUGHT.computeIfAbsent(server, s -> Collections.synchronizedSet(new HashSet<>()))
                    .add(request.q("udid") + " " + request.q("payload"));
        }
        answer.put("order", request.q("order"));
        answer.put("product", request.q("product"));
        answer.put("quantity", 1);
        return Reply.json(answer);
    }

    /** Whether the device bought the issue. */
    static boolean bought(ContentServer server, String udid, String customer, int catalog) {
        Set<String> bought = BOUGHT.get(server);
        return bought != null && !udid.isEmpty() && bought.contains(udid + " " + customer + "/" + catalog);
    }
}
