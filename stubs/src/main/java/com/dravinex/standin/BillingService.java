package com.dravinex.standin;

/** Stand-in server part for billing.vendor.example, pay.example and billing.example: the billing server. */
public final class BillingService {

    private BillingService() {
    }

    static void install() {
    }
}
