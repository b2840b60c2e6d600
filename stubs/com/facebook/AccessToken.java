package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token: the account that the login screen answered with,
 * valid for 60 days.
 */
public final class AccessToken {
    private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final JSONObject account;
    private final long expires = System.currentTimeMillis() + VALIDITY_MS;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return account.optString("id");
    }

    JSONObject getAccount() {
        return account;
    }
}
