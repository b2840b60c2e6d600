/*
 * Collects string pairs into a JSONObject; sendResult passes its text with a code through the
 * plugin's own sendResult, so a channel plugin's override still sees it.
 */
package com.renvanex.ymnsdk.feature;

import com.renvanex.ymnsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON result and sends its text as the plugin's message.
 */
public class YmnDataBuilder {
    private final YmnPluginWrapper plugin;
    private final JSONObject json = new JSONObject();

    private YmnDataBuilder(YmnPluginWrapper plugin) {
        this.plugin = plugin;
    }

    public static YmnDataBuilder createJson(YmnPluginWrapper plugin) {
        return new YmnDataBuilder(plugin);
    }

    public YmnDataBuilder append(String key, String value) {
        try {
            // A JSONException is logged and the pair skipped, so the chain continues; the same key
            // again overwrites.
            json.put(key, value);
        } catch (JSONException e) {
            Logger.e("YmnDataBuilder", key + ": " + e);
        }
        return this;
    }

    public void sendResult(int code) {
        plugin.sendResult(code, json.toString());
    }
}
