/*
 * Drives the program from a file of calls instead of from Unity. Each line is handled, then
 * UnityHarness.settle lets queued work finish, and only then are the answer and the started
 * activities printed, so output from asynchronous work lands under the line that caused it.
 * printStarted drains both queues of started activities after every line and keeps the last screen
 * started for result in lastScreen. A later "result" line answers that screen, so a result line
 * works only after a line that started a screen. Static methods are found by reflection and their
 * arguments are converted by value().
 */
package com.renvanex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The README's start: plays Unity's part and no more. It starts MainActivity (with -Dlink=URI as
 * the launching intent's data), then reads -Dcalls=FILE, one JSON array a line:
 * ["full.class.Name", "method", args...] is a static call made as AndroidJavaClass.CallStatic
 * makes it (varargs packed, a JSON object as a Map of Strings, the activity for a Context), and
 * ["result", resultCode, {extras}] answers the screen last started for result. After each line it
 * prints the call's return value and each activity that the program started.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private MainActivity activity;
    /**
     * This field is not cleared after an answer, so a second result line answers the same request
     * code again.
     */
    private ShadowActivity.IntentForResult lastScreen;

    @Test
    public void run() throws Exception {
        // Sends logged lines to standard output, interleaved with the printed calls and answers.
        ShadowLog.stream = System.out;
        String link = System.getProperty("link", "");
        activity = UnityHarness.start(link.isEmpty() ? null : Uri.parse(link));
        printStarted();
        String calls = System.getProperty("calls", "src/test/resources/calls.jsonl");
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // The "#" test looks at the untrimmed line, so an indented "#" line is parsed as JSON.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("\n>> " + line);
            JsonArray call = JsonParser.parseString(line).getAsJsonArray();
            Object answer = "result".equals(call.get(0).getAsString()) ? answerScreen(call) : callStatic(call);
            UnityHarness.settle();
            System.out.println("<< " + answer);
            printStarted();
        }
    }

    private Object answerScreen(JsonArray call) {
        if (lastScreen == null) {
            // Returned as the printed answer rather than thrown, so the run goes on.
            return "no screen waits for an answer";
        }
        Intent data = new Intent();
        // The extras object is optional; each value goes through text(), so a nested object
        // arrives as its JSON string.
        if (call.size() > 2) {
            for (Map.Entry<String, JsonElement> extra : call.get(2).getAsJsonObject().entrySet()) {
                data.putExtra(extra.getKey(), text(extra.getValue()));
            }
        }
        shadowOf(activity).callOnActivityResult(lastScreen.requestCode, call.get(1).getAsInt(), data);
        return "answered " + lastScreen.requestCode;
    }

    private Object callStatic(JsonArray call) throws Exception {
        Class<?> type = Class.forName(call.get(0).getAsString());
        String name = call.get(1).getAsString();
        // Number of arguments after the class and method names; for example, ["C","m","a",1] gives
        // 2.
        int count = call.size() - 2;
        Method varargs = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            // The first public method with this name, no varargs and exactly this count is invoked
            // at once; the null receiver works only for static methods.
            if (!method.isVarArgs() && method.getParameterCount() == count) {
                return method.invoke(null, arguments(method, call, count));
            }
            // A varargs method qualifies when the call fills at least its fixed parameters; if
            // several qualify, the last one found is used.
            if (method.isVarArgs() && count >= method.getParameterCount() - 1) {
                varargs = method;
            }
        }
        if (varargs == null) {
            return "no public static " + name + " with " + count + " arguments";
        }
        // Example: with invoke(String, String, Object...) and ["X","invoke","a","b",1,true], count
        // is 4 and fixed is 2, so a and b fill the fixed slots and packed is [1, true].
        int fixed = varargs.getParameterCount() - 1;
        Object[] args = arguments(varargs, call, fixed);
        Object[] packed = new Object[count - fixed];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = value(call.get(2 + fixed + i), Object.class);
        }
        // copyOf adds one empty slot after the fixed arguments, and the packed array fills it as
        // the varargs parameter.
        Object[] all = Arrays.copyOf(args, fixed + 1);
        all[fixed] = packed;
        return varargs.invoke(null, all);
    }

    private Object[] arguments(Method method, JsonArray call, int count) {
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++) {
            args[i] = value(call.get(2 + i), method.getParameterTypes()[i]);
        }
        return args;
    }

    /** Converts a JSON value as Unity's bridge does; a Context parameter gets the activity. */
    private Object value(JsonElement json, Class<?> type) {
        // Checked before null, so a Context parameter gets the activity whatever the JSON holds.
        if (Context.class.isAssignableFrom(type)) {
            return activity;
        }
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), text(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // Inside a varargs pack, where the type is Object, numbers become Integers and booleans
        // Booleans.
        if (type == int.class || type == Integer.class || (type == Object.class && primitive.isNumber())) {
            return primitive.getAsInt();
        }
        if (type == boolean.class || (type == Object.class && primitive.isBoolean())) {
            return primitive.getAsBoolean();
        }
        // Everything else becomes a string; for example, 12 given for a String parameter becomes
        // "12". A JSON array here makes getAsJsonPrimitive throw.
        return primitive.getAsString();
    }

    /** A string as it is; anything else as its JSON text. */
    private static String text(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private void printStarted() {
        // Plain launches are printed one by one, and the screens started for result are drained
        // with only the last one kept.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("   started " + describe(started, "     "));
        }
        for (ShadowActivity.IntentForResult screen; (screen = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            lastScreen = screen;
        }
    }

    private static String describe(Intent intent, String indent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().getClassName());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Keys are sorted so the output is stable, and an Intent inside the extras, such as a
            // chooser's, is described recursively one indent deeper.
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                text.append('\n').append(indent).append(key).append(" = ")
                        .append(value instanceof Intent ? describe((Intent) value, indent + "  ") : value);
            }
        }
        return text.toString();
    }
}
