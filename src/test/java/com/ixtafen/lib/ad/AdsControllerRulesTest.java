/*
 * Checks AdControllerA's show rules for interstitials, banners, videos and splash against a config
 * that each test fills in. The local Controller subclass gives the controller a mutable
 * CtrlConfig, a settable level and no JSON. Each test sets config fields, calls onAdShow or
 * onAdClose with an AdInfo of a given type, and then asserts what the can-show checks answer. The
 * order of those calls is what each test exercises.
 */
package com.ixtafen.lib.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.lib.ad.controller.AdControllerA;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdControllerA's rules with its default config (no remote "IxtafenAdConfigA" value).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsControllerRulesTest {

    /**
     * Every override reads a field the test sets, so rules can be changed between checks on the
     * same instance; level stays -1 until a test assigns one.
     */
    private static class Controller extends AdControllerA {
        final CtrlConfig config = new CtrlConfig();
        int level = -1;

        @Override
        public CtrlConfig onGetDefConfig() {
            return config;
        }

        @Override
        public int onGetLevelNum() {
            return level;
        }

        @Override
        public String onGetConfigJson() {
            return null;
        }
    }

    /**
     * A shared scene with no mustBe flag, so every switch and cooldown applies to it; no test
     * changes it.
     */
    private static final SceneInfo SCENE = new SceneInfo();

    /**
     * The type string picks which rule a show or close feeds, here interstitial, video or banner.
     */
    private static AdInfo info(String type) {
        AdInfo info = new AdInfo();
        info.setType(type);
        return info;
    }

    @Test
    public void firstCooldownThenNormalCooldownFromTheLastClose() {
        Controller c = new Controller();
        // A firstCdTime of 60 refuses the very first check of a fresh controller, before any ad
        // has been shown.
        c.config.insCtrl.firstCdTime = 60;
        assertFalse(c.canShowInterstitial(SCENE));

        Controller d = new Controller();
        d.config.insCtrl.firstCdTime = 0;
        d.config.insCtrl.cdTime = 60;
        assertTrue(d.canShowInterstitial(SCENE));
        // Closing an interstitial starts the 60 s cdTime, so the next check is refused.
        d.onAdClose(info("interstitial"));
        assertFalse(d.canShowInterstitial(SCENE));
    }

    @Test
    public void offsetRefusesLevelsBelowIt() {
        Controller c = new Controller();
        c.config.insCtrl.firstCdTime = 0;
        c.config.insCtrl.offset = 3;
        // Level 2 is below offset 3 and is refused; level 3 equals the offset and passes.
        c.level = 2;
        assertFalse(c.canShowInterstitial(SCENE));
        c.level = 3;
        assertTrue(c.canShowInterstitial(SCENE));
    }

    @Test
    public void stepSkipsThatManyChecksAfterAShow() {
        Controller c = new Controller();
        c.config.insCtrl.firstCdTime = 0;
        c.config.insCtrl.cdTime = 0;
        // With step 2, the two checks after the show are refused and the third passes, since
        // cdTime is 0.
        c.config.insCtrl.step = 2;
        c.onAdShow(info("interstitial"));
        assertFalse(c.canShowInterstitial(SCENE));
        assertFalse(c.canShowInterstitial(SCENE));
        assertTrue(c.canShowInterstitial(SCENE));
    }

    @Test
    public void afterVideoKeepsInterstitialsAwayForAfVideoTimeAndAfVideoStep() throws Exception {
        Controller c = new Controller();
        c.config.insCtrl.firstCdTime = 0;
        c.config.insCtrl.cdTime = 1;
        c.config.insCtrl.afVideoTime = 1;
        assertTrue(c.canShowInterstitial(SCENE));
        Thread.sleep(1100);
        // The normal cooldown has run out, but a video just closed: afVideoTime starts again.
        c.onAdClose(info("video"));
        assertFalse(c.canShowInterstitial(SCENE));

        Controller d = new Controller();
        d.config.insCtrl.firstCdTime = 0;
        d.config.insCtrl.cdTime = 0;
        // afVideoStep 1 refuses only the first check after the video closes; the second passes
        // because cdTime is 0.
        d.config.insCtrl.afVideoStep = 1;
        assertTrue(d.canShowInterstitial(SCENE));
        d.onAdClose(info("video"));
        assertFalse(d.canShowInterstitial(SCENE));
        assertTrue(d.canShowInterstitial(SCENE));
    }

    @Test
    public void bannerCooldownAfterClose() {
        Controller c = new Controller();
        c.config.cdTimeOnClose = 60;
        assertTrue(c.canCloseBanner());
        assertTrue(c.canShowBanner(SCENE));
        c.onAdClose(info("banner"));
        assertFalse(c.canShowBanner(SCENE));
        // A mustBe scene still gets the banner inside the 60 s close cooldown.
        assertTrue(c.canShowBanner(new SceneInfo.Builder().setMustBe(true).build()));
    }

    @Test
    public void mustBeBypassesSwitchesButNotTheSplashSwitch() {
        Controller c = new Controller();
        c.config.insCtrl.mSwitch = false;
        c.config.videoCtrl.mSwitch = false;
        c.config.splashCtrl.mSwitch = false;
        SceneInfo mustBe = new SceneInfo.Builder().setMustBe(true).build();
        assertFalse(c.canShowInterstitial(SCENE));
        assertFalse(c.canShowVideo(SCENE));
        assertTrue(c.canShowInterstitial(mustBe));
        assertTrue(c.canShowVideo(mustBe));
        // Splash stays refused even for a mustBe scene while its switch is off, and onCheck is
        // expected to be false with all three switches off.
        assertFalse(c.canShowSplash(mustBe));
        assertFalse(c.onCheck());
    }
}
