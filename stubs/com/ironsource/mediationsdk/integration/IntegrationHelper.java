package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for IronSource's integration check: with no ad networks here, there is nothing to check.
 */
public class IntegrationHelper {

    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validateIntegration: the stand-in SDK needs no adapters");
    }
}
