package com.renvanex.platform;

/**
 * Receives every result that the SDK's plugins report.
 */
public interface PlatformSdkListener {

    void onCallBack(int code, String message);
}
