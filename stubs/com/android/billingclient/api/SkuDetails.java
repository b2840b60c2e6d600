package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's SkuDetails: a product of the store's catalogue.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Built from four catalogue fields, whereas Play Billing's SkuDetails is built from the
     * store's JSON text.
     */
    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails " + sku + " " + type + " " + priceAmountMicros + " " + priceCurrencyCode;
    }
}
