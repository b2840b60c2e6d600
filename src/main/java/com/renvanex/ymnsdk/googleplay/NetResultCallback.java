package com.renvanex.ymnsdk.googleplay;

import org.json.JSONObject;

/**
 * The payment server's answer to NotifyPayResultAction.
 */
abstract class NetResultCallback {

    /** The server answered with code 0. */
    abstract void onSuccess(JSONObject data);

    /** The server answered with another code, or could not be reached or read. */
    abstract void onFailure(int code, String message);
}
