package com.velrotor.reader.billing;

/**
 * The buyer's details that go with a purchase to the server's order update (url_update_order).
 */
public interface ISubscription {

    String getEmail();

    /**
     * Subscription stores null as an empty string.
     */
    void setEmail(String email);
}
