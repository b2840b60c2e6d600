/*
 * Tests the ad functions that Unity calls through callFunction and checks the codes that reach
 * Unity, in order. Each test starts from a fresh MainActivity and clears the log before its calls,
 * so codes() holds only their output.
 */
package com.renvanex.platform;

import static com.renvanex.platform.UnityHarness.codes;
import static com.renvanex.platform.UnityHarness.invoke;
import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YmnAdMobInterfaceTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = UnityHarness.start(null);
    }

    @Test
    public void initRequestsAnInterstitialAndTheRewardedVideoIsAvailable() {
        assertEquals(Arrays.asList(12307, 12300), codes().subList(0, 2));
    }

    @Test
    public void interstitialIsAskedShownAndRequestedAgain() {
        UnityHarness.clear();
        invoke("callFunction", "ymnadmob_is_interstitial_ad_ready");
        invoke("callFunction", "ymnadmob_show_interstitial_ad");
        invoke("callFunction", "ymnadmob_is_interstitial_ad_ready");
        invoke("callFunction", "ymnadmob_show_interstitial_ad");
        invoke("callFunction", "ymnadmob_request_interstitial_ad", "");
        invoke("callFunction", "ymnadmob_is_interstitial_ad_ready");
        // Trace: a ready check gives 12305; the first show gives 12303 and 12302; the next check
        // and the next show both give 12306; a request gives 12300; the last check gives 12305
        // again.
        assertEquals(Arrays.asList(12305, 12303, 12302, 12306, 12306, 12300, 12305), codes());
    }

    @Test
    public void rewardedVideoPlaysRewardsAndCloses() {
        UnityHarness.clear();
        invoke("callFunction", "ymnadmob_is_reward_ad_ready");
        invoke("callFunction", "ymnadmob_show_reward_ad");
        invoke("callFunction", "ymnadmob_is_reward_ad_ready");
        // A ready check gives 12313, and the show then sends 12308, 12312, 12310 and 12307, after
        // which the check gives 12313 again.
        assertEquals(Arrays.asList(12313, 12308, 12312, 12310, 12307, 12313), codes());
    }

    @Test
    public void noRewardedVideoAnswersUnready() {
        // Initializing IronSource again with only the interstitial unit leaves no rewarded video,
        // so both the check and the show answer 12314.
        IronSource.init(activity, "interstitial only", IronSource.AD_UNIT.INTERSTITIAL);
        UnityHarness.clear();
        invoke("callFunction", "ymnadmob_is_reward_ad_ready");
        invoke("callFunction", "ymnadmob_show_reward_ad");
        assertEquals(Arrays.asList(12314, 12314), codes());
    }
}
