/*
 * Hosts the Unity player and connects it to the native SDK: on creation it registers a
 * BFPlatformExecutor with UnityExtension, then forwards resume, pause, destroy and activity
 * results to YmnSdk, which passes each one to every plugin.
 */
package com.renvanex.platform;

import android.content.Intent;
import android.os.Bundle;

import com.renvanex.unity.framwork.UnityExtension;
import com.renvanex.ymnsdk.YmnSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: registers the platform bridge and hands its lifecycle to the SDK.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register stores the executor under its class and then calls its onInit with this
        // activity, so a recreated activity replaces the earlier executor.
        UnityExtension.register(this, new BFPlatformExecutor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        YmnSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YmnSdk.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YmnSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YmnSdk.onActivityResult(requestCode, resultCode, data);
    }
}
