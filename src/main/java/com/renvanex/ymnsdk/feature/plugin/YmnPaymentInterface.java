/*
 * Payment plugin base: PaymentInterface passes its order map to pay on YmnSdk.getPayment's plugin.
 */
package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Map;

/**
 * A payment plugin.
 */
public abstract class YmnPaymentInterface extends YmnPluginWrapper {

    public abstract void pay(Map<String, String> orderInfo);
}
