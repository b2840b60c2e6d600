package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvanex.ymnsdk.YmnSdk;

/**
 * The base of every plugin: it keeps the context it was started with, sends results to the SDK's
 * listener and reads the settings.
 */
public abstract class YmnPluginWrapper {
    private Context context;

    public void onInit(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public void sendResult(int code, String message) {
        YmnSdk.sendResult(code, message);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The payment server's address from the settings. */
    public String getServerHost() {
        return YmnSdk.getProperty("server_host");
    }

    public String getPropertie(String key) {
        return YmnSdk.getProperty(key);
    }

    public abstract String getPluginId();

    public abstract String getPluginName();

    public abstract int getPluginVersion();

    public abstract String getSdkVersion();
}
