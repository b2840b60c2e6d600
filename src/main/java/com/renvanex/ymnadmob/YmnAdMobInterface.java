/*
 * Connects the IronSource interstitial and rewarded-video ad units to the host plugin framework,
 * turning SDK callbacks and readiness checks into integer result codes sent through sendResult.
 * onInit registers both listeners, starts the SDK for those two ad units, and then asks for one
 * interstitial straight away. After that the host calls the YFunction-named methods to request,
 * check and show ads. Load and show outcomes arrive later through the listeners, and readiness
 * checks answer with a READY or UNREADY code instead of a return value.
 */
package com.renvanex.ymnadmob;

import android.content.Context;
import android.util.Log;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class YmnAdMobInterface extends YmnPluginWrapper {
    /**
     * One tag is used for every Log.e call in this class, including routine events that are not
     * errors.
     */
    private final String TAG = "YMNADMOB";
    /**
     * Passed to IronSource.init in onInit as the application key.
     */
    private final String IRON_APPKEY = "YOUR_IRONSOURCE_APP_KEY";

    //插屏广告
    private static final int YMNADMOB_INTERSTITIAL_REQUEST_SUCCESS = 12300;
    /**
     * Besides load failures, onInterstitialAdShowFailed also sends this code, so the code alone
     * cannot tell a failed load from a failed show.
     */
    private static final int YMNADMOB_INTERSTITIAL_REQUEST_FAIL = 12301;
    private static final int YMNADMOB_INTERSTITIAL_CLOSE = 12302;
    private static final int YMNADMOB_INTERSTITIAL_DISPLAYED = 12303;
    private static final int YMNADMOB_INTERSTITIAL_CLICKED = 12304;
    /**
     * READY and UNREADY are sent only by the is-ready and show functions, never by the listeners.
     */
    private static final int YMNADMOB_INTERSTITIAL_READY = 12305;
    private static final int YMNADMOB_INTERSTITIAL_UNREADY = 12306;

    //激励视频广告
    private static final int YMNADMOB_REWARD_REQUEST_SUCCESS = 12307;
    /**
     * Sent both when rewarded availability turns false and when a show fails.
     */
    private static final int YMNADMOB_REWARD_REQUEST_ERROR = 12308;
    private static final int YMNADMOB_REWARD_DISPLAYED = 12309;
    private static final int YMNADMOB_REWARD_CLOSED = 12310;
    private static final int YMNADMOB_REWARD_CLICKED = 12311;
    /**
     * Sent from onRewardedVideoAdRewarded; the Placement argument is not passed on to the host.
     */
    private static final int YMNADMOB_REWARD_GETREWARD = 12312;
    private static final int YMNADMOB_REWARD_READY = 12313;
    private static final int YMNADMOB_REWARD_UNREADY = 12314;
    //banner
    private static final int YMNADMOB_BANNER_REQUEST_SUCCESS = 12320;
    private static final int YMNADMOB_BANNER_REQUEST_ERROR = 12321;
    private static final int YMNADMOB_BANNER_DISPLAYED = 12322;
    private static final int YMNADMOB_BANNER_CLOSED = 12323;
    private static final int YMNADMOB_BANNER_CLICKED = 12324;
    /**
     * The banner codes go from 12320 to 12327 but skip 12325.
     */
    private static final int YMNADMOB_BANNER_READY = 12326;
    private static final int YMNADMOB_BANNER_UNREADY = 12327;


    /**
     * Rewarded video has no explicit load call here, so its load result is inferred from
     * availability changes. Opened, started and ended events are only logged and send no code to
     * the host; a failed show reports REWARD_REQUEST_ERROR.
     */
    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            Log.e(TAG, "onRewardedVideoAdOpened");

        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.e(TAG, "onRewardedVideoAdClosed");
            sendResult(YMNADMOB_REWARD_CLOSED, "onRewardedVideoAdClosed");
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            if (available) {
                Log.e(TAG, "onRewardedVideoAdLoaded");
                sendResult(YMNADMOB_REWARD_REQUEST_SUCCESS, "onRewardedVideoAdLoaded");
            } else {
                Log.e(TAG, "onRewardedVideoAdLoadedFailed");
                sendResult(YMNADMOB_REWARD_REQUEST_ERROR, "onRewardedVideoAdLoadedFailed");
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            Log.e(TAG, "onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            Log.e(TAG, "onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Log.e(TAG, "onRewardedVideoAdRewarded");
            sendResult(YMNADMOB_REWARD_GETREWARD, "onRewardedVideoAdRewarded");
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            Log.e(TAG, "onRewardedVideoAdShowFailed");
            sendResult(YMNADMOB_REWARD_REQUEST_ERROR, "onRewardedVideoAdShowFailed");
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            Log.e(TAG, "onRewardedVideoAdClicked");
            sendResult(YMNADMOB_REWARD_CLICKED, "onRewardedVideoAdClicked");
        }
    };


    /**
     * A successful load (onInterstitialAdReady after loadInterstitial) maps to REQUEST_SUCCESS.
     * Opened is only logged, while show success, close and click each send their own code.
     */
    private InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            Log.e(TAG, "onInterstitialAdReady");
            sendResult(YMNADMOB_INTERSTITIAL_REQUEST_SUCCESS, "onInterstitialAdReady");
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            Log.e(TAG, "onInterstitialAdLoadFailed");
            sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL, "onInterstitialAdLoadFailed");
        }

        @Override
        public void onInterstitialAdOpened() {
            Log.e(TAG, "onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            Log.e(TAG, "onInterstitialAdClosed");
            sendResult(YMNADMOB_INTERSTITIAL_CLOSE, "onInterstitialAdClosed");
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            Log.e(TAG, "onInterstitialAdShowSucceeded");
            sendResult(YMNADMOB_INTERSTITIAL_DISPLAYED, "onInterstitialAdShowSucceeded");
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Log.e(TAG, "onInterstitialAdShowFailed");
            sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL, "onInterstitialAdShowFailed");
        }

        @Override
        public void onInterstitialAdClicked() {
            Log.e(TAG, "onInterstitialAdClicked");
            sendResult(YMNADMOB_INTERSTITIAL_CLICKED, "onInterstitialAdClicked");
        }


    };

    @Override
    public void onInit(final Context context) {
        super.onInit(context);
        // Both listeners are set before init so that events raised once the SDK starts reach this
        // class.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        IronSource.setInterstitialListener(interstitialListener);
        // init the IronSource SDK
        IronSource.init(this.getActivity(), IRON_APPKEY, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        // Writes the IronSource integration check results to the log.
        IntegrationHelper.validateIntegration(getActivity());
        //默认初始化的时候，请求一次
        ymnadmob_request_interstitial_ad("");
    }

    @YFunction(name = "ymnadmob_request_banner_ad")
    public void requestBannerAd(String proportion) {

    }

    @YFunction(name = "ymnadmob_is_banner_ad_ready")
    public void isBannerAdReady() {

    }

    @YFunction(name = "ymnadmob_show_banner_ad")
    public void showBannerAd() {

    }

    @YFunction(name = "ymnadmob_hide_banner_ad")
    public void hideBannerAd() {

    }


    @YFunction(name = "ymnadmob_request_reward_ad")
    public void ymnadmob_request_reward_ad(String reward) {
    }

    @YFunction(name = "ymnadmob_is_reward_ad_ready")
    public void ymnadmob_is_reward_ad_ready() {
        // Availability is checked synchronously at call time, and the answer goes out as a result
        // code, not as a return value.
        if (IronSource.isRewardedVideoAvailable()) {
            sendResult(YMNADMOB_REWARD_READY, "AdMob奖励广告准备完毕");
        } else {
            sendResult(YMNADMOB_REWARD_UNREADY, "AdMob奖励广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_show_reward_ad")
    public void ymnadmob_show_reward_ad() {
        // Shows only when a video is available. Otherwise UNREADY is sent at once and no listener
        // event follows.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            sendResult(YMNADMOB_REWARD_UNREADY, "AdMob奖励广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_request_interstitial_ad")
    public void ymnadmob_request_interstitial_ad(String proportion) {
        // Returns immediately. The outcome arrives through onInterstitialAdReady or
        // onInterstitialAdLoadFailed, and the proportion argument is unused.
        IronSource.loadInterstitial();
    }

    @YFunction(name = "ymnadmob_is_interstitial_ad_ready")
    public void ymnadmob_is_interstitial_ad_ready() {
        if (IronSource.isInterstitialReady()) {
            sendResult(YMNADMOB_INTERSTITIAL_READY, "AdMob插屏广告准备完毕");
        } else {
            sendResult(YMNADMOB_INTERSTITIAL_UNREADY, "AdMob插屏广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_show_interstitial_ad")
    public void ymnadmob_show_interstitial_ad() {
        // Without a ready interstitial, UNREADY is sent at once and showInterstitial is not
        // called.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            sendResult(YMNADMOB_INTERSTITIAL_UNREADY, "AdMob插屏广告未准备完毕");
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * pluginIdentifier of plugin
     */
    @Override
    public String getPluginId() {
        return "67";
    }

    /**
     * pluginTag of plugin
     */
    @Override
    public String getPluginName() {
        return "ymnadmob";
    }

    /**
     * Plugin Version
     */
    @Override
    public int getPluginVersion() {
        return 5;
    }

    @Override
    public String getSdkVersion() {
        return "17.1.1";
    }
}
