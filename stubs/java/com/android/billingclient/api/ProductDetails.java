package com.android.billingclient.api;

/** Stand-in for Play Billing's ProductDetails: a known product's id. */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
