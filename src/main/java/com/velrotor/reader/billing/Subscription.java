package com.velrotor.reader.billing;

/**
 * The subscription the user buys on the authentication screen: the e-mail address typed there,
 * sent to the server with the order.
 */
public class Subscription implements ISubscription {

    private String email = "";

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        // null is kept as an empty string, so getEmail never returns null.
        this.email = email != null ? email : "";
    }
}
