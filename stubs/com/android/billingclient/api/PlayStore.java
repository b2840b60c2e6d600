package com.android.billingclient.api;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Store app behind BillingClient: its products come from catalogue.csv
 * beside this file, it holds no purchases, and the person answers every billing flow unpaid. Only
 * tests, by code of their own, put purchases in held or replace it with a store that is paid.
 */
public class PlayStore {
    public static PlayStore current = new PlayStore();

    /** The purchases that the store holds, by sku type. */
    public final Map<String, List<Purchase>> held = new HashMap<>();

    /**
     * The person's answer to a billing flow: the purchases made, or null when the flow was
     * cancelled. This store answers unpaid.
     */
    public List<Purchase> pay(Activity activity, SkuDetails skuDetails) {
        return null;
    }

    List<Purchase> owned(String skuType) {
        List<Purchase> purchases = held.get(skuType);
        return purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases);
    }

    boolean consume(String purchaseToken) {
        for (List<Purchase> purchases : held.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchases.remove(purchase);
                }
            }
        }
        return false;
    }

    List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlayStore.class.getResourceAsStream("catalogue.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] product = line.split(",");
                if (!line.startsWith("#") && product.length == 4
                        && product[1].equals(skuType) && skus.contains(product[0])) {
                    found.add(new SkuDetails(product[0], product[1], Long.parseLong(product[2]), product[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the catalogue", e);
        }
        return found;
    }
}
