package com.renvanex.platform;

import com.renvanex.ymnsdk.YmnSdk;

import java.util.Map;

/**
 * Hands payments to the payment plugin.
 */
public class PaymentInterface {
    private static final PaymentInterface instance = new PaymentInterface();

    public static PaymentInterface getInstance() {
        return instance;
    }

    /**
     * The listener that PlatformSdk.setListener installed.
     */
    public static PlatformSdkListener getListener() {
        return YmnSdk.getListener();
    }

    public void payForProduct(Map<String, String> params) {
        YmnSdk.getPayment().pay(params);
    }

    /**
     * The same payment, its results going to the given listener.
     */
    public void thirdPay(Map<String, String> params, PlatformSdkListener listener) {
        YmnSdk.setListener(listener);
        payForProduct(params);
    }
}
