package com.renvanex.platform;

import android.app.Activity;

import com.renvanex.platform.jssupport.NativeSupport;
import com.renvanex.ymnsdk.YmnSdk;

/**
 * Starts the SDK and tells which channel it runs on.
 */
public class PlatformSdk {
    private static final PlatformSdk instance = new PlatformSdk();

    public static PlatformSdk getInstance() {
        return instance;
    }

    /**
     * Every plugin's results go to this listener.
     */
    public static void setListener(PlatformSdkListener listener) {
        YmnSdk.setListener(listener);
    }

    public void init(Activity activity) {
        NativeSupport.init(activity);
    }

    public String getPlatformId() {
        return YmnSdk.getChannel().getPluginId();
    }

    public String getPlatformName() {
        return YmnSdk.getChannel().getPluginName();
    }

    public String getPlatformVersion() {
        return YmnSdk.getChannel().getSdkVersion();
    }
}
