/*
 * Channel plugin base that tracks the logged-in user: sendResult inspects each result before
 * forwarding it, and a login code whose JSON has a non-empty "uid" records that id, which
 * isLogined and getUserId report until logout clears it.
 */
package com.renvanex.ymnsdk.feature.plugin;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel plugin: its login starts a local session, and logout ends it.
 */
public abstract class YmnChannelInterface extends YmnPluginWrapper {
    /** A login that the channel finished on its own; its JSON carries "uid". */
    private static final int CODE_LOGIN_SUCCESS_WITHOUT_SERVICE = 0x848;

    private String userId;
    private boolean inited;
    private boolean initing;

    public abstract void login();

    public void logout() {
        userId = null;
    }

    public boolean isLogined() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setIniting(boolean initing) {
        this.initing = initing;
    }

    @Override
    public void sendResult(int code, String message) {
        // Other codes pass through untouched; e.g. {"uid":"1001"} with this code sets userId to
        // "1001", while a missing uid gives "" and keeps the old id.
        if (code == CODE_LOGIN_SUCCESS_WITHOUT_SERVICE) {
            try {
                String uid = new JSONObject(message).optString("uid");
                if (!uid.isEmpty()) {
                    userId = uid;
                }
            } catch (JSONException e) {
                Logger.e("YmnChannelInterface", "login result: " + e);
            }
        }
        // Forwarded even when the JSON could not be parsed.
        super.sendResult(code, message);
    }
}
