package com.velrotor.reader.billing.utilities;

/**
 * A screen that needs to know whether in-app billing works on this device before it offers to buy
 * an issue; {@link CheckBillingSupported} tells it.
 */
public interface BillingSupportedCallback {

    /**
     * May be called off the main thread, since the check runs on a worker.
     */
    void setBillingSupported(boolean billingSupported);
}
