/*
 * Stand-in for Google's in-app billing helper (com.android.vending.billing.util, the app-local
 * TrivialDrive sample code, which no registry serves): only the members the app calls.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by product id (SKU). */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The owned purchase of this product, or null when the user has not bought it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void removePurchase(String sku) {
        purchases.remove(sku);
    }
}
