package com.ixtafen.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.anythink.banner.api.ATBannerView;
import com.ixtafen.lib.ad.controller.AdControllerA;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.order.poly360.activity.ShopActivity;

import org.junit.Before;
import com.ixtafen.order.poly360.game.GameFixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixtafen.order.poly360.AppStartRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * The ad chain as the program joins it: InitContentProvider injects com.ixtafen.ads into
 * com.ixtafen.sdkx, SdkX's launch flow starts the ad network, and IxtafenAd shows through
 * AdControllerA and the lib SdkXAdapter.
 */
// Each test is one start of the app (a sandbox of its own): the manifest's InitContentProvider runs
// before MyApplication.onCreate, as on a phone.
@RunWith(AppStartRunner.class)
public class AdsChainTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The manifest's InitContentProvider and MyApplication have set up the chain; the
        // controller is swapped for one with interstitials on (the default channel has them off).
        IxtafenAd.setAdController(new AdControllerA() {
            @Override
            public CtrlConfig onGetDefConfig() {
                CtrlConfig config = new CtrlConfig();
                // No wait before the first interstitial, and a 60 s cooldown after each close.
                config.insCtrl.firstCdTime = 0;
                config.insCtrl.cdTime = 60;
                return config;
            }

            @Override
            public int onGetLevelNum() {
                return -1;
            }
        });
        // Consent, the policy and the real-name check given at an earlier start: the first
        // screen's launch flow passes and starts the ad network.
        GameFixture.INSTANCE.consentedAtAnEarlierStart();
        // ShopActivity is the first screen; its launch flow starts the ad network.
        activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Lets the launch flow finish before a test shows any ad.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedVideoReachesTheRewardCallback() {
        List<Boolean> results = new ArrayList<>();
        // A video must be ready before showVideo is called.
        assertTrue(IxtafenAd.hasVideo(activity));
        // The callback checks inside that the ad type is video.
        assertTrue(IxtafenAd.showVideo(activity, "get_level_tips", (AdInfo info, boolean rewarded) -> {
            assertEquals("video", info.getType());
            results.add(rewarded);
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback arrives, with rewarded true.
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void interstitialShownWhenAllowedThenRefusedInCooldown() {
        List<String> closed = new ArrayList<>();
        // Allowed at once because firstCdTime is 0.
        assertTrue(IxtafenAd.showInterstitial(activity, (AdInfo info) -> closed.add(info.getType())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("interstitial"), closed);
        // The close restarted the 60 s cooldown.
        assertFalse(IxtafenAd.showInterstitial(activity));
    }

    @Test
    public void bannerIsAttachedToTheActivity() {
        // The container is never attached to the activity.
        FrameLayout container = new FrameLayout(activity);
        assertTrue(IxtafenAd.showBanner(activity, container));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        boolean attached = false;
        // Passes only when an ATBannerView is a direct child of the activity's content view.
        for (int i = 0; i < content.getChildCount(); i++) {
            attached |= content.getChildAt(i) instanceof ATBannerView;
        }
        assertTrue(attached);
    }
}
