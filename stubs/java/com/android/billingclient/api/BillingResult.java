/*
 * Carries no debug message, unlike Play Billing's.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingResult: a response code. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
