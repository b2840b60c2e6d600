/*
 * Robolectric tests for the static helpers of NativeSupport, each against a fresh MainActivity
 * that UnityHarness starts. A test calls NativeSupport and then reads the effects through
 * Robolectric shadows: the activities started on the test activity, the vibrator, the clipboard,
 * and log lines tagged AppsFlyer or read back as Unity messages. Values are stored with
 * savePreferences before the getters that read them are called. Store and web links open only
 * after resolve() has made the package manager able to handle them.
 */
package com.renvanex.platform;

import static com.renvanex.platform.UnityHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;

import com.renvanex.platform.jssupport.NativeSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeSupportTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = UnityHarness.start(null);
        // UnityHarness.start clears the log before the activity is built, so lines logged during
        // start-up are still there; clearing again here lets appsFlyer() count only what the test
        // itself logs.
        ShadowLog.clear();
    }

    /**
     * Each call takes the next started intent from the shadow's queue, so two calls in a row see
     * two different launches; null means nothing more was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers the VIEW intent for this URI as resolvable by the given package; until a test
     * calls this, gotoRate and gotoFBHomePage find no handler and start nothing.
     */
    private void resolve(String data, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data));
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The store entry is registered for an intent bound to the store package, and every other
        // package for an unbound one.
        if (packageName.equals("com.android.vending")) {
            intent.setPackage(packageName);
        }
        packages.addResolveInfoForIntent(intent, info);
    }

    /**
     * Re-read on every call, so the list always reflects the log as it stands at that moment.
     */
    private List<ShadowLog.LogItem> appsFlyer() {
        return ShadowLog.getLogsForTag("AppsFlyer");
    }

    @Test
    public void simpleAnswers() {
        assertEquals("", NativeSupport.getFirebaseToken());
        assertEquals("100", NativeSupport.getClientVersion());
        assertEquals("1.0.0", NativeSupport.getClientVersionName());
        assertEquals("en_US", NativeSupport.getLanguage());
        NativeSupport.sendToUnity(900, "hello");
        // sendToUnity puts the text under the key "massage" with the given code, and message()
        // returns the last message with that code.
        assertEquals("hello", message(900).get("massage").getAsString());
    }

    @Test
    public void vibrateTakesMillisecondsAndIgnoresTheRest() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        NativeSupport.vibrate("200");
        // The shadow records the duration of the last vibrate call; here "200" reached the
        // vibrator as 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        NativeSupport.vibrate("");
        NativeSupport.vibrate("abc");
        // After an empty string and a non-numeric one, the recorded duration is still 200, so
        // neither reached the vibrator with a new value.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void preferencesKeepTheDeviceId() {
        // getDeviceId reads the same preference key that savePreferences writes, so it is null
        // until something is saved.
        assertNull(NativeSupport.getDeviceId());
        NativeSupport.savePreferences(activity, "deviceId", "device-42");
        assertEquals("device-42", NativeSupport.getDeviceId());
        assertEquals("device-42", NativeSupport.getPreferences(activity, "deviceId"));
    }

    @Test
    public void gotoRateOpensTheStoreElseTheWebPageElseNothing() {
        // Order of fallbacks: with nothing resolvable no activity starts; once the web page
        // resolves, the https page opens; once the store also resolves, the market URI is chosen
        // over the page.
        NativeSupport.gotoRate();
        assertNull(started());
        resolve("https://play.google.com/store/apps/details?id=com.renvanex.platform", "com.browser");
        NativeSupport.gotoRate();
        assertEquals("https", started().getData().getScheme());
        resolve("market://details?id=com.renvanex.platform", "com.android.vending");
        NativeSupport.gotoRate();
        assertEquals("market://details?id=com.renvanex.platform", started().getDataString());
    }

    @Test
    public void shareAndEmailOfferAChooser() {
        NativeSupport.shareWithSys("Play with me");
        // Both share and email start a chooser, and the intent it offers sits in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        // The device id is saved first because the email body reports it.
        NativeSupport.savePreferences(activity, "deviceId", "device-42");
        NativeSupport.toEmail("help@example.com", "Bug", "1001", "facebook");
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:help@example.com", email.getDataString());
        assertEquals("Bug", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the device id from preferences, the user id and login type from the
        // arguments, and the version name, one per line in this order.
        assertTrue(body, body.contains("Device id : device-42\nUser id : 1001\nLogin Type: facebook\nVersion : 1.0.0"));
    }

    @Test
    public void eventsReachAppsFlyerAsTheCodeSays() {
        NativeSupport.onEvent("rewardAd_not_fill", "{\"type\":\"banner\"}");
        NativeSupport.onEvent("watch_video_success", "{\"type\":\"chest\"}");
        NativeSupport.appsFlyerEvent("interstitial_event", "ignored");
        NativeSupport.onEvent("level_up", "{\"level\":12}");
        NativeSupport.onEvent("broken", "{level");
        NativeSupport.onEvent("rewardAd_not_fill", "not json");
        NativeSupport.onEvent("bare");
        // Trace: a not-fill event with type banner logs a suffixed event with null values and then
        // the original with its map. watch_video_success with type chest logs ad_type_chest,
        // af_ad_view and itself, the last two with rewardVideo as the value. The appsFlyerEvent
        // call logs only af_ad_view for interstitial. The JSON number 12 arrives as 12.0. The
        // broken JSON, the non-JSON and the bare calls add nothing, since exactly seven lines are
        // expected.
        String[] expected = {
                "logEvent rewardAd_not_fill_banner null", "logEvent rewardAd_not_fill {type=banner}",
                "logEvent ad_type_chest null", "logEvent af_ad_view {af_adrev_ad_type=rewardVideo}",
                "logEvent watch_video_success {af_adrev_ad_type=rewardVideo}",
                "logEvent af_ad_view {af_adrev_ad_type=interstitial}", "logEvent level_up {level=12.0}"};
        // The count is checked first, so an extra or a missing event fails here rather than as a
        // mismatch in order.
        assertEquals(expected.length, appsFlyer().size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], appsFlyer().get(i).msg);
        }
    }

    @Test
    public void clipboardGetsTheText() throws Exception {
        NativeSupport.copyTextToClipboard("INVITE-1001");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void conversionDataGivesTheInviterAndTheMediaSource() {
        // With no ConversionData saved, both answers are empty strings.
        assertEquals("", NativeSupport.getLinkInviterId());
        assertEquals("", NativeSupport.getUserMediaSource());
        NativeSupport.savePreferences(activity, "ConversionData", "{\"af_status\":\"Organic\",\"media_source\":\"x\"}");
        // For an organic install the media source answers with the af_status value, not
        // media_source, and there is no inviter.
        assertEquals("Organic", NativeSupport.getUserMediaSource());
        assertEquals("", NativeSupport.getLinkInviterId());
        NativeSupport.savePreferences(activity, "ConversionData",
                "{\"af_status\":\"Non-organic\",\"media_source\":\"ads_net\",\"af_referrer_customer_id\":\"1002\"}");
        assertEquals("ads_net", NativeSupport.getUserMediaSource());
        // For a non-organic install the media source comes from media_source and the inviter from
        // af_referrer_customer_id.
        assertEquals("1002", NativeSupport.getLinkInviterId());
    }

    @Test
    public void facebookPageOpensOnTheWebWithoutTheApp() {
        NativeSupport.gotoFBHomePage();
        // With no app and no browser resolving the page, nothing starts; the web address opens
        // once a browser resolves it.
        assertNull(started());
        resolve("https://www.facebook.com/ExampleGamePage/", "com.browser");
        NativeSupport.gotoFBHomePage();
        assertEquals("https://www.facebook.com/ExampleGamePage/", started().getDataString());
    }
}
