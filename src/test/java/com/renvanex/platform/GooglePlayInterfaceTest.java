/*
 * Robolectric tests of the Google Play payment plugin, reached through payForProduct and
 * callFunction. PlayStore.current sets the store's behavior: the default pays nothing, while
 * PaidStore completes each purchase and holds it. The payment server's requests are read from
 * System.out, which is captured before each test and restored after, and the store is reset to a
 * default. Tests check the codes sent to Unity, how many notify posts were made, and the order ids
 * kept in the plugin's preferences.
 */
package com.renvanex.platform;

import static com.renvanex.platform.UnityHarness.codes;
import static com.renvanex.platform.UnityHarness.invoke;
import static com.renvanex.platform.UnityHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayInterfaceTest {
    /**
     * The prefix of each notify request the server prints; notifications counts how often it
     * occurs.
     */
    private static final String NOTIFY = "PaymentServer: POST /v1/notify/googleplayPayNotify ";
    private final ByteArrayOutputStream server = new ByteArrayOutputStream();
    private PrintStream console;

    /** A store on which the person pays: held by the tests alone. */
    static class PaidStore extends PlayStore {
        private final String signature;

        PaidStore(String signature) {
            this.signature = signature;
        }

        @Override
        public List<Purchase> pay(Activity activity, SkuDetails skuDetails) {
            Purchase purchase = purchase(skuDetails.getSku(), "GPA.1", "", signature);
            // Holds the purchase under the sku's type, e.g. "inapp", so later consume and restore
            // calls find it.
            held.computeIfAbsent(skuDetails.getType(), type -> new ArrayList<>()).add(purchase);
            return Collections.singletonList(purchase);
        }
    }

    static Purchase purchase(String sku, String orderId, String payload, String signature) {
        try {
            // Builds the purchase JSON by concatenation; the token is "tok-" followed by the order
            // id.
            return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-"
                    + orderId + "\",\"developerPayload\":\"" + payload + "\",\"purchaseState\":0}", signature);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void captureServer() {
        console = System.out;
        // Autoflush makes every print reach the buffer before a test reads it.
        System.setOut(new PrintStream(server, true));
    }

    @After
    public void restore() {
        System.setOut(console);
        // Resets the shared store so a PaidStore cannot leak into the next test.
        PlayStore.current = new PlayStore();
    }

    private static Map<String, String> order(String clientCallback, String tradeCode) {
        Map<String, String> order = new HashMap<>();
        // A null callback leaves the key out entirely, for the missing-callback case.
        if (clientCallback != null) {
            order.put("client_callback", clientCallback);
        }
        order.put("trade_code", tradeCode);
        return order;
    }

    private int notifications() {
        // The -1 limit keeps trailing empty pieces, so n prefixes always give n+1 pieces; e.g. two
        // notifies give 3 pieces and a count of 2.
        return server.toString().split(NOTIFY, -1).length - 1;
    }

    @Test
    public void theStoreAnswersUnpaidAndAMissingClientCallbackFails() throws Exception {
        UnityHarness.start(null);
        UnityHarness.clear();
        // With the default store, both orders with a sku answer 202, the order lacking
        // client_callback answers 201, and nothing is notified.
        invoke("payForProduct", order("{\"sku\":\"gold_100\"}", "T-1"));
        invoke("payForProduct", order("{\"sku\":\"vip_month\",\"feeType\":\"2\"}", "T-2"));
        invoke("payForProduct", order(null, "T-3"));
        assertEquals(Arrays.asList(202, 202, 201), codes());
        assertEquals(0, notifications());
    }

    @Test
    public void aPaidPurchaseIsValidatedNotifiedAndConsumed() throws Exception {
        PlayStore.current = new PaidStore("sig-1");
        UnityHarness.start(null);
        invoke("payForProduct", order("{\"sku\":\"gold_100\"}", "T-7"));
        // A paid order answers 200, and its message JSON carries the store's order id and the sku.
        JsonObject paid = JsonParser.parseString(message(200).get("massage").getAsString()).getAsJsonObject();
        assertEquals("GPA.1", paid.get("order_id").getAsString());
        assertEquals("gold_100", paid.get("sku").getAsString());
        // A validation log line records the sku's price and currency.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.startsWith("validateAndLogInAppPurchase price=0.99 currency=USD"));
        // One notify carries the order's trade code and the store's signature.
        assertEquals(1, notifications());
        assertTrue(server.toString(), server.toString().contains("\"trade_code\":\"T-7\""));
        assertTrue(server.toString(), server.toString().contains("\"signature\":\"sig-1\""));
        Context app = RuntimeEnvironment.getApplication();
        // The order id stays in preferences until the purchase is consumed.
        String saved = app.getSharedPreferences("GooglePlayInterface", 0).getString("orderIdReflect", "");
        assertTrue(saved, saved.contains("GPA.1"));

        // consumeAsync removes the purchase from the store and its order id from preferences.
        invoke("callFunction", "consumeAsync", "GPA.1");
        assertTrue(PlayStore.current.held.get("inapp").isEmpty());
        saved = app.getSharedPreferences("GooglePlayInterface", 0).getString("orderIdReflect", "");
        assertFalse(saved, saved.contains("GPA.1"));
    }

    @Test
    public void aRefusedNotificationIsTriedThreeTimesMoreThenFails() throws Exception {
        // An empty signature makes the server refuse each notify with 400.
        PlayStore.current = new PaidStore("");
        UnityHarness.start(null);
        UnityHarness.clear();
        invoke("payForProduct", order("{\"sku\":\"gold_500\"}", "T-8"));
        // The first notify plus three retries makes four posts, followed by a single 201.
        assertEquals(4, notifications());
        assertEquals(Collections.singletonList(201), codes());
        assertTrue(message(201).get("massage").getAsString().startsWith("notify pay result failure, 400 | "));
    }

    @Test
    public void initRestoresThePurchasesTheStoreHolds() throws Exception {
        // Purchases held before startup: an in-app one carrying trade code T-3 as its payload, and
        // a subscription with no payload.
        PlayStore.current.held.put("inapp", new ArrayList<>(Collections.singletonList(purchase("gold_100", "GPA.3", "T-3", "sig-3"))));
        PlayStore.current.held.put("subs", new ArrayList<>(Collections.singletonList(purchase("vip_month", "GPA.4", "", "sig-4"))));
        UnityHarness.start(null);
        // Startup restores both: codes 205, 30016, 200 and 30017 appear but 30018 does not, and
        // 30016 carries the subscription's sku.
        assertTrue(codes().containsAll(Arrays.asList(205, 30016, 200, 30017)));
        assertFalse(codes().contains(30018));
        assertEquals("vip_month", message(30016).get("massage").getAsString());
        // The in-app purchase is notified with its payload as the trade code, and an order query
        // is posted as well.
        assertTrue(server.toString(), server.toString().contains("\"trade_code\":\"T-3\""));
        assertTrue(server.toString(), server.toString().contains("googleplayPayNotify/queryOrder"));

        UnityHarness.clear();
        // Buying the held subscription again answers 200 and notifies with the new trade code,
        // T-9.
        invoke("payForProduct", order("{\"sku\":\"vip_month\",\"feeType\":\"2\"}", "T-9"));
        assertEquals(Collections.singletonList(200), codes());
        assertTrue(server.toString(), server.toString().contains("\"trade_code\":\"T-9\""));
    }
}
