/*
 * Tests BFPlatformExecutor as Unity reaches it through UnityExtension.invoke, along with the
 * YmnSdk channel beneath it. Before each test the current Facebook access token is cleared and
 * MainActivity is started through UnityHarness, so every test begins logged out. Login tests call
 * a login method, which starts a screen, and then answer that screen with RESULT_OK and the
 * ACCOUNT JSON. Results are read from the messages and codes that reached Unity, from the
 * AppEventsLogger log, and from the activities the bridge started.
 */
package com.renvanex.platform;

import static com.renvanex.platform.UnityHarness.EXECUTOR;
import static com.renvanex.platform.UnityHarness.answer;
import static com.renvanex.platform.UnityHarness.codes;
import static com.renvanex.platform.UnityHarness.invoke;
import static com.renvanex.platform.UnityHarness.message;
import static com.renvanex.platform.UnityHarness.messages;
import static com.renvanex.platform.UnityHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.renvanex.unity.framwork.AndExecutor;
import com.renvanex.unity.framwork.UnityExtension;
import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {
    /**
     * JSON returned by the login screen under the "account" extra; its id, 1001, is what getUserId
     * answers after a login.
     */
    static final String ACCOUNT = "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\",\"gender\":\"female\","
            + "\"picture\":{\"data\":{\"url\":\"https://example.com/ann.png\"}},\"friends\":[{\"id\":\"1002\",\"name\":\"Bo\"}]}";

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The current token is static, so without this a login in one test would make isLogined
        // answer "true" in the next.
        AccessToken.setCurrentAccessToken(null);
        activity = UnityHarness.start(null);
    }

    /**
     * The screen must already have been started by the invoked method; UnityHarness.answer throws
     * an AssertionError when there is none.
     */
    static void logIn(Activity activity, String method) {
        invoke(method);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("account", ACCOUNT));
    }

    @Test
    public void startRegistersTheBridgeAndInitResultsReachUnity() {
        // Start-up sends these four codes in this order; the 12300 message also names the
        // interstitial callback and the executor class.
        assertEquals(Arrays.asList(12307, 12300, 205, 30018), codes());
        JsonObject ready = message(12300);
        assertEquals("onInterstitialAdReady", ready.get("massage").getAsString());
        assertEquals(EXECUTOR, ready.get("class").getAsString());
        assertEquals("30017", invoke("getPlatformId"));
    }

    @Test
    public void invokeAnswersNullForAnotherClassAndReportsAnUnknownMethod() {
        // The log is cleared so that messages() holds only what the calls below send.
        UnityHarness.clear();
        assertNull(UnityExtension.invoke("com.renvanex.platform.Other", "login"));
        assertTrue(messages().isEmpty());
        // An unknown method on the executor answers null and sends one message naming the method
        // and the class, while a call to another class sends nothing.
        assertNull(invoke("noSuchMethod"));
        JsonObject error = messages().get(0);
        assertEquals("noSuchMethod", error.get("method").getAsString());
        assertEquals(EXECUTOR, error.get("class").getAsString());
    }

    /**
     * An executor that answers its fixed string only when the class name is "Answering" and null
     * otherwise; onInit does nothing.
     */
    static class Answering implements AndExecutor {
        private final String answer;

        Answering(String answer) {
            this.answer = answer;
        }

        @Override
        public void onInit(Context context) {
        }

        @Override
        public String onInvoke(String clazz, String method, Object... params) {
            return "Answering".equals(clazz) ? answer : null;
        }
    }

    @Test
    public void registeringAClassAgainReplacesIt() {
        UnityExtension.register(activity, new Answering("first"));
        UnityExtension.register(activity, new Answering("second"));
        // The second registration replaces the first for the same class, and the executor
        // registered at start-up still answers afterwards.
        assertEquals("second", UnityExtension.invoke("Answering", "any"));
        assertEquals("facebook", invoke("getPlatformName"));
        assertEquals("4.40.0", invoke("getPlatformVersion"));
    }

    @Test
    public void loginStartsTheSessionAndLogoutEndsIt() {
        assertEquals("false", invoke("isLogined"));
        logIn(activity, "login");
        assertEquals("true", invoke("isLogined"));
        assertEquals("1001", invoke("getUserId"));
        // logout is reached by name through callFunction; a later thirdLogin starts the session
        // again with the same account.
        invoke("callFunction", "logout");
        assertEquals("false", invoke("isLogined"));
        logIn(activity, "thirdLogin");
        assertEquals("1001", invoke("getUserId"));
    }

    @Test
    public void isSupportFunctionAnswersForMarkedNamesOnly() {
        for (String name : new String[]{"facebook_share", "consumeAsync", "ymnadmob_show_reward_ad", "facebook_get_deeplink"}) {
            // The name is the assertion message, so a failure shows which name answered wrongly.
            assertEquals(name, "true", invoke("isSupportFunction", name));
        }
        assertEquals("false", invoke("isSupportFunction", "getPluginId"));
    }

    @Test
    public void callFunctionWithoutArgumentsRunsOnTheUiThread() throws Exception {
        UnityHarness.clear();
        // Called from a thread other than the main one: nothing reaches Unity before the main
        // looper runs, and settle() then yields 12303 followed by 12302.
        Thread unity = new Thread(() -> UnityExtension.invoke(EXECUTOR, "callFunction", "ymnadmob_show_interstitial_ad"));
        unity.start();
        unity.join();
        assertTrue(codes().isEmpty());
        settle();
        assertEquals(Arrays.asList(12303, 12302), codes());
    }

    @Test
    public void callFunctionPassesStringsAndRefusesOtherArguments() {
        // String arguments are passed on, and the JSON reaches AppEventsLogger with level as 12,
        // not 12.0; the integer 5 is refused and ends with a message for callFunction.
        invoke("callFunction", "facebook_logevent", "level_up", "{\"level\":12,\"vip\":true}");
        invoke("callFunction", "facebook_logevent", "refused", 5);
        assertEquals("callFunction", messages().get(messages().size() - 1).get("method").getAsString());
        String events = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        assertTrue(events, events.contains("logEvent level_up {level=12, vip=true}"));
        assertFalse(events, events.contains("refused"));
    }

    @Test
    public void functionsAreFoundByNameAndArgumentCountPrivateOnesToo() {
        // A function is matched by name and argument count: one argument matches no request
        // function, so no screen starts, while two start the request screen carrying the text.
        invoke("callFunction", "facebook_request", "only one");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        invoke("callFunction", "facebook_request", "[\"1002\"]", "Your turn");
        assertEquals("Your turn", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("message"));
    }

    @Test
    public void paymentsReachTheGooglePlayPlugin() {
        Map<String, String> order = new HashMap<>();
        order.put("client_callback", "{\"sku\":\"gold_100\"}");
        order.put("trade_code", "T-1");
        UnityHarness.clear();
        // Both payment entry points send code 202 once each for the same order map.
        invoke("payForProduct", order);
        invoke("thirdPay", order);
        assertEquals(Arrays.asList(202, 202), codes());
    }

    @Test
    public void initializeOncePerActivity() {
        YmnChannelInterface channel = YmnSdk.getChannel();
        // Initializing again with the same activity keeps the channel, and another activity gets a
        // new one.
        YmnSdk.initialize(activity);
        assertSame(channel, YmnSdk.getChannel());
        YmnSdk.initialize(Robolectric.buildActivity(Activity.class).create().get());
        assertNotSame(channel, YmnSdk.getChannel());
    }

    @Test
    public void aLoginResultWithUidStartsTheLocalSession() {
        YmnChannelInterface channel = YmnSdk.getChannel();
        // Only a 0x848 result that carries a uid starts the session: an empty gid alone does not,
        // and neither does code 106 with a uid.
        channel.sendResult(0x848, "{\"gid\":\"\"}");
        assertFalse(channel.isLogined());
        channel.sendResult(106, "{\"uid\":\"7\"}");
        assertFalse(channel.isLogined());
        channel.sendResult(0x848, "{\"uid\":\"7\"}");
        assertEquals("7", channel.getUserId());
        channel.logout();
        assertFalse(channel.isLogined());
    }
}
