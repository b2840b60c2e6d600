package com.renvanex.platform;

import com.renvanex.ymnsdk.YmnSdk;

/**
 * The channel's login and session, and the plugins' functions by name.
 */
public class UserInterface {
    private static final UserInterface instance = new UserInterface();

    public static UserInterface getInstance() {
        return instance;
    }

    public void login() {
        YmnSdk.getChannel().login();
    }

    /**
     * The same login, its results going to the given listener.
     */
    public void thirdLogin(PlatformSdkListener listener) {
        YmnSdk.setListener(listener);
        login();
    }

    public boolean isLogined() {
        return YmnSdk.getChannel().isLogined();
    }

    public String getUserId() {
        return YmnSdk.getChannel().getUserId();
    }

    public boolean isSupportFunction(String name) {
        return YmnSdk.isSupportFunction(name);
    }

    public void callFunction(String name) {
        YmnSdk.callFunction(name);
    }

    public void callFunction(String name, String[] params) {
        YmnSdk.callFunction(name, params);
    }
}
