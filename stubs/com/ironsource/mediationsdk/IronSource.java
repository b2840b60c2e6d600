package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

/**
 * Stand-in for the IronSource ad SDK. Ads always fill: after init a rewarded video is available,
 * loadInterstitial makes an interstitial ready, and a show plays the ad at once and uses it up; a
 * new rewarded video becomes available after one closes.
 */
public class IronSource {
    private static final String TAG = "IronSource";

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        interstitialReady = false;
        rewardedVideoAvailable = false;
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            setRewardedVideoAvailable(true);
        }
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
    }

    public static void loadInterstitial() {
        // Reports ready at once, and no load ever fails, while the real SDK loads the ad over the
        // network and calls back later.
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        Log.i(TAG, "playing an interstitial");
        // Plays even when nothing is loaded, and all callbacks fire before this returns; the real
        // SDK plays the ad and calls back while the user watches.
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        Log.i(TAG, "playing a rewarded video");
        rewardedVideoListener.onRewardedVideoAdOpened();
        setRewardedVideoAvailable(false);
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
        rewardedVideoListener.onRewardedVideoAdClosed();
        setRewardedVideoAvailable(true);
    }
}
