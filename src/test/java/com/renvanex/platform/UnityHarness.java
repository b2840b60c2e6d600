package com.renvanex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvanex.server.PaymentServer;
import com.renvanex.unity.framwork.UnityExtension;
import com.renvanex.ymnsdk.YmnSdk;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part for the tests and the example: starts MainActivity with the payment server's
 * stand-in listening, lets queued and background work finish, and reads what reached Unity.
 */
final class UnityHarness {
    static final String EXECUTOR = "com.renvanex.platform.BFPlatformExecutor";

    private UnityHarness() {
    }

    static MainActivity start(Uri link) throws IOException {
        PaymentServer.start(YmnSdk.getProperty("server_host"));
        ShadowLog.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setData(link);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Calls BFPlatformExecutor as Unity does, then lets the work it started finish. */
    static String invoke(String method, Object... params) {
        String answer = UnityExtension.invoke(EXECUTOR, method, params);
        settle();
        return answer;
    }

    /**
     * Answers the next screen that the program started for result, as the person on it would, and
     * returns that screen's intent.
     */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen == null) {
            throw new AssertionError("no screen was started");
        }
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, data);
        settle();
        return screen.intent;
    }

    /**
     * Runs the main thread's queue until it and the payment notifications are done, for 20 s at
     * most (counted in rounds: Robolectric's clock is not the wall clock).
     */
    static void settle() {
        int rounds = 2000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Robolectric may interrupt the main thread; the wait goes on.
            }
        } while ((notifying() || !shadowOf(Looper.getMainLooper()).isIdle()) && --rounds > 0);
    }

    /** Whether a notification thread runs; its group lists it from start() on, with no gap. */
    private static boolean notifying() {
        Thread[] threads = new Thread[Thread.activeCount() * 2 + 16];
        int count = Thread.currentThread().getThreadGroup().enumerate(threads);
        for (int i = 0; i < count; i++) {
            if (threads[i].getName().equals("NotifyPayResultAction")) {
                return true;
            }
        }
        return false;
    }

    /** The messages that reached Unity since the last clear, as JSON. */
    static List<JsonObject> messages() {
        List<JsonObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(JsonParser.parseString(item.msg.substring(item.msg.indexOf('{'))).getAsJsonObject());
        }
        return messages;
    }

    /** The codes of the messages that reached Unity since the last clear. */
    static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (JsonObject message : messages()) {
            if (message.has("code")) {
                codes.add(message.get("code").getAsInt());
            }
        }
        return codes;
    }

    /** The last message with this code; fails when there is none. */
    static JsonObject message(int code) {
        JsonObject found = null;
        for (JsonObject message : messages()) {
            if (message.has("code") && message.get("code").getAsInt() == code) {
                found = message;
            }
        }
        if (found == null) {
            throw new AssertionError("no message " + code + " in " + messages());
        }
        return found;
    }

    static void clear() {
        ShadowLog.clear();
    }
}
