package com.renvanex.unity.framwork;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What Unity calls: invoke asks each registered executor in turn, and every result goes back to
 * Unity as JSON through UnityPlayer.UnitySendMessage.
 */
public class UnityExtension {
    private static final String TAG = "UnityExtension";
    /** The game object and method in Unity that receive every message. */
    private static final String GAME_OBJECT = "PlatformSdk";
    private static final String CALLBACK_METHOD = "OnCallBack";

    /** One executor per class: registering the same class again replaces it. */
    private static final Map<Class<?>, AndExecutor> executors = new LinkedHashMap<>();

    public static void register(Context context, AndExecutor executor) {
        synchronized (executors) {
            executors.put(executor.getClass(), executor);
        }
        executor.onInit(context);
    }

    /**
     * Returns the first answer that isn't null, or null when no executor answers.
     */
    public static String invoke(String clazz, String method, Object... params) {
        ArrayList<AndExecutor> all;
        synchronized (executors) {
            all = new ArrayList<>(executors.values());
        }
        for (AndExecutor executor : all) {
            String result = executor.onInvoke(clazz, method, params);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static void sendToUnity(Map<String, String> params) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, new Gson().toJson(params));
    }

    /**
     * Tells Unity that a call could not be matched or carried out.
     */
    public static void mathedError(String clazz, String method, String message) {
        Log.e(TAG, clazz + "." + method + ": " + message);
        Map<String, String> params = new HashMap<String, String>();
        params.put("class", clazz);
        params.put("method", method);
        params.put("message", message);
        sendToUnity(params);
    }
}
