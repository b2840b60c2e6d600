/*
 * Builds the plugins named in the "plugins" setting and acts as their hub. initialize creates them
 * in listed order for one activity. The lifecycle methods and callFunction walk that list.
 * getChannel and getPayment return the first plugin of each type. Every plugin reports through
 * sendResult to one static listener, which setListener swaps. The settings are read once from a
 * class-path resource and are shared with plugins through getProperty.
 */
package com.renvanex.ymnsdk;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Creates the plugins that the settings list, hands them the activity's lifecycle, sends their
 * results to the listener and calls their functions by name.
 */
public class YmnSdk {
    private static final String TAG = "YmnSdk";
    private static final String SETTINGS = "/ymnsdk.properties";

    /**
     * Loaded once, when the class is first used; a missing or unreadable resource throws
     * IllegalStateException during class initialization, and every later use of the class then
     * fails.
     */
    private static final Properties settings = loadSettings();
    /**
     * Kept in the order the setting lists them; getChannel, getPayment and callFunction all take
     * the first match in this order.
     */
    private static final List<YmnPluginWrapper> plugins = new ArrayList<>();
    private static Activity activity;
    /**
     * One listener for all plugins; setListener replaces it, so thirdLogin and thirdPay redirect
     * every later result, not only their own.
     */
    private static PlatformSdkListener listener;

    private static Properties loadSettings() {
        Properties properties = new Properties();
        try (InputStream in = YmnSdk.class.getResourceAsStream(SETTINGS)) {
            if (in == null) {
                throw new IOException("not on the class path");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
        return properties;
    }

    /**
     * Creates each plugin and calls its onInit. A second call with the same activity does nothing;
     * a new activity gets new plugins.
     */
    public static synchronized void initialize(Activity activity) {
        if (YmnSdk.activity == activity) {
            return;
        }
        YmnSdk.activity = activity;
        // Dropping the old plugins first means those built for an earlier activity no longer
        // receive lifecycle or function calls.
        plugins.clear();
        // The setting is a comma-separated list of class names, each trimmed, e.g. "a.B, c.D"
        // yields "a.B" and "c.D"; each class needs a no-argument constructor.
        for (String name : settings.getProperty("plugins").split(",")) {
            try {
                YmnPluginWrapper plugin = (YmnPluginWrapper) Class.forName(name.trim())
                        .getDeclaredConstructor().newInstance();
                // Added before onInit, so a plugin's onInit already finds itself through
                // getChannel or getPayment.
                plugins.add(plugin);
                plugin.onInit(activity);
            } catch (ReflectiveOperationException e) {
                // A class that cannot be found or built is logged and skipped; the remaining names
                // are still loaded.
                Logger.e(TAG, "cannot create plugin " + name + ": " + e);
            }
        }
    }

    public static String getProperty(String key) {
        return settings.getProperty(key);
    }

    /**
     * Null when no listed plugin extends YmnChannelInterface.
     */
    public static YmnChannelInterface getChannel() {
        return firstPlugin(YmnChannelInterface.class);
    }

    public static YmnPaymentInterface getPayment() {
        return firstPlugin(YmnPaymentInterface.class);
    }

    private static <T> T firstPlugin(Class<T> type) {
        for (YmnPluginWrapper plugin : plugins) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        return null;
    }

    public static void setListener(PlatformSdkListener listener) {
        YmnSdk.listener = listener;
    }

    public static PlatformSdkListener getListener() {
        return listener;
    }

    public static void sendResult(int code, String message) {
        Logger.d(TAG, "result " + code + ": " + message);
        // With no listener installed, the result is only logged.
        if (listener != null) {
            listener.onCallBack(code, message);
        }
    }

    public static boolean isSupportFunction(String name) {
        for (YmnPluginWrapper plugin : plugins) {
            // Passing -1 ignores the parameter count, so a name counts as supported whatever
            // number of arguments its method takes.
            if (findFunction(plugin, name, -1) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the plugin method marked @YFunction with this name that takes as many Strings as given.
     */
    public static void callFunction(String name, String... params) {
        for (YmnPluginWrapper plugin : plugins) {
            // Only the first plugin in list order with a matching name and argument count is
            // called.
            Method method = findFunction(plugin, name, params.length);
            if (method != null) {
                try {
                    // Lets invoke reach private methods, which would otherwise throw
                    // IllegalAccessException.
                    method.setAccessible(true);
                    // The Strings become the argument list, e.g. callFunction("share", "1", "x")
                    // calls a two-parameter method with "1" and "x".
                    method.invoke(plugin, (Object[]) params);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the plugin method is unwrapped and logged, not
                    // passed to the caller.
                    Logger.e(TAG, name + " failed: " + e.getCause());
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, name + ": " + e);
                }
                // Returns after the first match even when the call failed, so no later plugin is
                // tried.
                return;
            }
        }
        Logger.e(TAG, "no function " + name + " with " + params.length + " arguments");
    }

    /**
     * A count below zero matches any number of arguments.
     */
    private static Method findFunction(YmnPluginWrapper plugin, String name, int count) {
        // getDeclaredMethods sees only the plugin class's own methods, so a @YFunction method
        // inherited from a superclass is never found.
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            YFunction function = method.getAnnotation(YFunction.class);
            if (function != null && function.name().equals(name)
                    && (count < 0 || method.getParameterCount() == count)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Each lifecycle call goes to every plugin, in list order.
     */
    public static void onResume() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onResume();
        }
    }

    public static void onPause() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onPause();
        }
    }

    public static void onDestroy() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
