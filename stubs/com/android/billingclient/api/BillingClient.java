/*
 * Answers each call from PlayStore.current or with a fixed OK, and never binds to a billing
 * service, unlike Play Billing, which connects to the Play Store app and can report connection
 * errors.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play Billing's client: it asks PlayStore, the stand-in for the store app,
 * and answers on the main thread after each call returns, as the real one does.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "connected")));
    }

    /**
     * Always OK, with the feature name as the debug message, whereas Play Billing answers
     * FEATURE_NOT_SUPPORTED where a feature is not available.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = PlayStore.current.skuDetails(params.getSkuType(), params.getSkusList());
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = PlayStore.current.pay(activity, params.getSkuDetails());
        final BillingResult answer = purchases == null
                ? result(BillingResponseCode.USER_CANCELED, "the billing flow was cancelled")
                : result(BillingResponseCode.OK, "paid");
        main.post(() -> listener.onPurchasesUpdated(answer, purchases));
        return result(BillingResponseCode.OK, "billing flow started");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), PlayStore.current.owned(skuType));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        // Reports OK for any token, held or not, whereas Play Billing checks the purchase token.
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "acknowledged")));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult answer = PlayStore.current.consume(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "consumed")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        main.post(() -> responseListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }
}
