/*
 * Robolectric tests that drive the Facebook-backed channel plugin through the Unity bridge. Each
 * test calls invoke as Unity would and, where a screen starts, replies to it with answer. It then
 * checks the codes and "massage" texts that reached Unity, the screens' intent extras, and the log
 * lines. The setup clears the current AccessToken, starts a fresh MainActivity and drops what
 * startup sent, so every test begins logged out with nothing recorded. Login, logout, share, app
 * requests, event logging, the friend list and deep links are covered.
 */
package com.renvanex.platform;

import static com.renvanex.platform.PlatformBridgeTest.logIn;
import static com.renvanex.platform.UnityHarness.answer;
import static com.renvanex.platform.UnityHarness.codes;
import static com.renvanex.platform.UnityHarness.invoke;
import static com.renvanex.platform.UnityHarness.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvanex.platform.jssupport.NativeSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookInterfaceTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Clearing the token first stops a login from an earlier test from letting login skip its
        // screen.
        AccessToken.setCurrentAccessToken(null);
        activity = UnityHarness.start(null);
        // Drops results sent during startup so codes holds only what the test itself causes.
        UnityHarness.clear();
    }

    /**
     * Returns the intent of the next screen started for a result; if none was started, the null
     * result makes this throw NullPointerException.
     */
    private Intent screen() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void loginAnswersWithTheAccountAndAValidTokenSkipsTheScreen() {
        logIn(activity, "login");
        // The login answers with 0x848, the code YmnChannelInterface treats as a finished login;
        // its "massage" holds the account JSON as a string, so it is parsed a second time.
        JsonObject login = JsonParser.parseString(message(0x848).get("massage").getAsString()).getAsJsonObject();
        assertEquals("1001", login.get("gid").getAsString());
        assertEquals("1001", login.get("uid").getAsString());
        assertEquals("Ann Lee", login.get("uname").getAsString());
        assertEquals("Ann Lee", login.get("username").getAsString());
        assertEquals("ann@example.com", login.get("email").getAsString());
        assertEquals("female", login.get("gender").getAsString());
        assertEquals("https://example.com/ann.png", login.get("headimgurl").getAsString());
        assertEquals("facebook", login.get("platform_name").getAsString());
        UnityHarness.clear();
        // With the token still valid, a second login starts no screen and answers at once with the
        // same single code.
        invoke("login");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList(0x848), codes());
        // logout is reached by name through callFunction; it answers 107 and clears the current
        // token.
        invoke("callFunction", "logout");
        assertEquals("logout success", message(107).get("massage").getAsString());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginReportsCancelAndError() {
        // A cancel with no data gives 106, and a cancel carrying an "error" extra gives 105 with
        // that text, recorded in the order they happened.
        invoke("login");
        answer(activity, Activity.RESULT_CANCELED, null);
        invoke("login");
        answer(activity, Activity.RESULT_CANCELED, new Intent().putExtra("error", "network down"));
        assertEquals(Arrays.asList(106, 105), codes());
        assertEquals("network down", message(105).get("massage").getAsString());
        // Neither failure logs in, and isLogined reaches Unity as the string "false".
        assertEquals("false", invoke("isLogined"));
    }

    @Test
    public void shareShowsEachTypeAndReportsItsAnswer() throws Exception {
        // A real 4x3 PNG in the cache directory, so the photo share can load it and report its
        // size.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first argument picks the share type: 1 link, 2 photo, 3 video and 4 link with a
        // quote, as the "content" extras below show.
        invoke("callFunction", "facebook_share", "1", "https://example.com/g", "");
        assertEquals("link https://example.com/g", screen().getStringExtra("content"));
        invoke("callFunction", "facebook_share", "2", Uri.fromFile(image).toString(), "");
        assertEquals("photos [image 4x3]", screen().getStringExtra("content"));
        invoke("callFunction", "facebook_share", "3", "file:///sdcard/clip.mp4", "");
        assertEquals("video file:///sdcard/clip.mp4", screen().getStringExtra("content"));
        invoke("callFunction", "facebook_share", "4", "https://example.com/g", "Come");
        // answer returns the share screen's intent and replies with a post_id, which comes back as
        // the 0x83f message.
        assertEquals("link https://example.com/g quote Come",
                answer(activity, Activity.RESULT_OK, new Intent().putExtra("post_id", "p-9")).getStringExtra("content"));
        // Type 7 starts no screen and sends no code.
        invoke("callFunction", "facebook_share", "7", "https://example.com/g", "");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        invoke("callFunction", "facebook_share", "1", "https://example.com/g", "");
        // A cancel then gives 0x841, and an error gives 0x840 with "share error | " before its
        // text; the unanswered screens before add no code.
        answer(activity, Activity.RESULT_CANCELED, null);
        invoke("callFunction", "facebook_share", "1", "https://example.com/g", "");
        answer(activity, Activity.RESULT_CANCELED, new Intent().putExtra("error", "no app"));
        assertEquals(Arrays.asList(0x83f, 0x841, 0x840), codes());
        assertEquals("p-9", message(0x83f).get("massage").getAsString());
        assertEquals("share error | no app", message(0x840).get("massage").getAsString());
    }

    @Test
    public void requestGoesToTheNamedFriendsAndAMalformedListShowsNothing() {
        // Recipients arrive as a JSON array of ids and become the screen's "recipients" list.
        invoke("callFunction", "facebook_request", "[\"1002\",\"1003\"]", "Your turn");
        Intent request = screen();
        assertEquals("Your turn", request.getStringExtra("message"));
        assertEquals(Arrays.asList("1002", "1003"), request.getStringArrayListExtra("recipients"));
        // A plain comma list is not a JSON array, so no request screen starts.
        invoke("callFunction", "facebook_request", "1002,1003", "Your turn");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void logEventPassesEachParameterAsTextOrTheBareName() {
        // Clears earlier log lines so the two logEvent lines sit at index 0 and 1.
        ShadowLog.clear();
        invoke("callFunction", "facebook_logevent", "win", "{\"level\":12,\"boss\":{\"id\":3}}");
        invoke("callFunction", "facebook_logevent", "lose", "");
        // Each JSON parameter arrives as text, a nested object kept as its JSON, e.g. level 12 and
        // boss {"id":3}; an empty string sends the event name alone.
        assertEquals("logEvent win {boss={\"id\":3}, level=12}", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        assertEquals("logEvent lose", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
    }

    @Test
    public void friendListAnswersWithTheFriendsRawJsonOrTheError() {
        invoke("callFunction", "facebook_get_friendlist");
        // Without a login the friend list request fails, sending 0x7d2 with the error text.
        assertEquals("An active access token must be used", message(0x7d2).get("massage").getAsString());
        logIn(activity, "login");
        invoke("callFunction", "facebook_get_friendlist");
        // After logIn the friend list's raw JSON goes out unchanged as 0x7d1.
        assertEquals("{\"data\":[{\"id\":\"1002\",\"name\":\"Bo\"}]}", message(0x7d1).get("massage").getAsString());
    }

    @Test
    public void deepLinkAnswersOnlyWithTheLaunchLink() throws Exception {
        // Started without a link, the deep link call sends nothing.
        invoke("callFunction", "facebook_get_deeplink");
        assertTrue(codes().isEmpty());
        // Saved conversion data makes the launch event carry its media_source as mediaSource.
        NativeSupport.savePreferences(RuntimeEnvironment.getApplication(), "ConversionData",
                "{\"af_status\":\"Non-organic\",\"media_source\":\"ads_net\"}");
        // Restarting with a launch URI sends that link as 0x842 during startup.
        activity = UnityHarness.start(Uri.parse("https://example.com/invite?from=1002"));
        assertEquals("https://example.com/invite?from=1002", message(0x842).get("massage").getAsString());
        assertEquals("logEvent app_activity_launch {mediaSource=ads_net}",
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        UnityHarness.clear();
        // Asking again later repeats the saved link once, with no other code.
        invoke("callFunction", "facebook_get_deeplink");
        assertEquals(Collections.singletonList(0x842), codes());
    }
}
