package com.velrotor.reader.billing.utilities;

/**
 * The state of an in-app purchase as Google Play reports it (purchaseState 0, 1, 2), and the name
 * the server's order update expects for it.
 */
public enum PurchaseState {
    /**
     * The declaration order is Google Play's purchaseState code (0, 1, 2); valueOf(int) indexes by
     * it, so reordering changes the meaning.
     */
    PURCHASED("purchased"),
    CANCELED("canceled"),
    REFUNDED("refunded");

    private final String name;

    PurchaseState(String name) {
        this.name = name;
    }

    /** The name sent to the server. */
    public String getName() {
        return name;
    }

    /** The state of Google Play's purchaseState value; an unknown value counts as cancelled. */
    public static PurchaseState valueOf(int index) {
        PurchaseState[] values = values();
        // Out-of-range values such as -1 or 3 give CANCELED instead of an exception.
        if (index < 0 || index >= values.length) {
            return CANCELED;
        }
        return values[index];
    }
}
