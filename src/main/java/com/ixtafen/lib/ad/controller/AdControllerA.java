/*
 * Decides whether each ad format may be shown, using a JSON policy read through IxtafenConfig,
 * with a subclass-supplied default as fallback. It also updates its own cooldown counters from ad
 * show and close events. The policy is parsed lazily by initConfig, on the first check that
 * reaches it. Interstitials are gated in turn by a level threshold, a skip counter and a time
 * cooldown measured from firstTime. onAdShow arms the skip counter, onAdClose resets or shortens
 * the cooldown, and a closed banner starts its own cooldown. A scene marked must-be skips every
 * check except the splash one.
 */
package com.ixtafen.lib.ad.controller;

import util.GsonFactory;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public abstract class AdControllerA implements IAdController {

    @Keep
    public static class CtrlConfig {
        @Nullable
        public static CtrlConfig formJson(@NonNull String json) {
            // Any parse failure yields null rather than an exception, and initConfig then falls
            // back to the default config.
            try {
                return GsonFactory.getGson().fromJson(json, CtrlConfig.class);
            } catch (Exception e) {
                return null;
            }
        }

        public InsCtrl insCtrl = new InsCtrl();
        public InsVideoCtrl insVideoCtrl = new InsVideoCtrl();
        public VideoCtrl videoCtrl = new VideoCtrl();
        public BannerCtrl bannerCtrl = new BannerCtrl();
        public SplashCtrl splashCtrl = new SplashCtrl();
        public NativeCtrl nativeCtrl = new NativeCtrl();

        /**
         * Seconds a closed banner stays hidden. A value of 0 or less turns off both the close
         * option and the banner cooldown.
         */
        public int cdTimeOnClose = 0;

        @Keep
        public static class InsCtrl {
            /**
             * "switch" is a Java keyword, so the JSON key is mapped onto mSwitch.
             */
            @SerializedName("switch")
            public boolean mSwitch = true;
            //插屏开关
            public int firstCdTime = 30; //首次插屏CD,秒
            public int cdTime = 60; //插屏CD，秒
            /**
             * Counts canShowInterstitial calls to refuse after an interstitial is shown, not
             * levels passed.
             */
            public int step = 0;  //关卡间隔
            public int offset = 1;//关卡偏移
            /**
             * Used by onAdClose for rewarded video: at least this many seconds of interstitial
             * cooldown remain after the video closes.
             */
            public int afVideoTime = 0; //看激励视频后，免插屏时长,秒
            public int afVideoStep = 0; //看激励视频后，免插屏次数
        }

        @Keep
        public static class InsVideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            //插屏视频开关
        }

        @Keep
        public static class VideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            //视频开关
        }

        @Keep
        public static class BannerCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            //Banner开关
        }

        @Keep
        public static class SplashCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            //开屏开关
        }

        @Keep
        public static class NativeCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
            //原生开关
        }
    }

    private boolean isInit = false;
    @Nullable
    private CtrlConfig mConfig;

    @Nullable
    private CtrlConfig mDefConfig;

    /**
     * May return null, in which case every check treats the policy as permissive.
     */
    public abstract CtrlConfig onGetDefConfig();

    /**
     * While the JSON is null or empty, isInit stays false: mConfig holds the default but the
     * remote value is fetched again on each call, so a later value replaces it. Once a non-empty
     * JSON has been parsed it is never re-read. If that parse returned null, the cached default is
     * used from then on.
     */
    @Nullable
    private CtrlConfig initConfig() {
        if (!isInit) {
            String json = onGetConfigJson();
            if (json != null && !json.isEmpty()) {
                mConfig = CtrlConfig.formJson(json);
                isInit = true;
            }
        }
        if (mConfig == null) {
            if (mDefConfig == null) {
                mDefConfig = onGetDefConfig();
            }
            mConfig = mDefConfig;
        }
        return mConfig;
    }

    @Override
    public boolean canCloseBanner() {
        CtrlConfig config = initConfig();
        // Closing is allowed only when a close cooldown is configured.
        if (config != null && config.cdTimeOnClose > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canShowBanner(@NonNull SceneInfo sceneInfo) {
        if(sceneInfo.isMustBe()){
            return true;
        }
        CtrlConfig config = initConfig();
        if(config != null){
            if (!config.bannerCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowBanner】该广告位已被关闭");
                return false;
            }
            // Example: cdTimeOnClose=30 and a close 10 s ago give cdNow=30000-10000=20000, so the
            // banner is refused with 20 s left. firstTimeBanner of 0 means no close was recorded,
            // so the banner is allowed.
            long cd = config.cdTimeOnClose*1000L;
            long now = System.currentTimeMillis();
            long cdNow = cd - (now-firstTimeBanner);
            if(!(firstTimeBanner <=0 || cdNow <=0 )){
                IxtafenLog.logAdInfo("【canShowBanner】banner前面被关闭，如今CD剩余"+(cdNow/1000)+"秒");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowInterstitialVideo(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.insVideoCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowInterstitialVideo】该广告位已被关闭");
                return false;
            }
        }
        // Falls through to the full interstitial check, which also consumes a skip or clears
        // isFirstShow.
        return canShowInterstitial(sceneInfo);
    }

    @Override
    public boolean canShowVideo(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.videoCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowVideo】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowNative(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.nativeCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowNative】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canShowSplash(@NonNull SceneInfo sceneInfo) {
        // Unlike the other checks, splash has no must-be bypass; only its switch decides.
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.splashCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowSplash】该广告位已被关闭");
                return false;
            }
        }
        return true;
    }

    /**
     * isFirstShow selects firstCdTime until an interstitial check first passes. mInsStep counts
     * how many more interstitial checks will be refused.
     */
    private boolean isFirstShow = true;
    private int mInsStep = 0;

    @Override
    public boolean canShowInterstitial(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        initConfig();
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.insCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowInterstitial】该广告位已被关闭");
                return false;
            }

            // A level of -1 skips this limit. With offset=3, level 2 is refused and level 3
            // passes.
            int levelNum = onGetLevelNum();
            if (levelNum > -1 && levelNum < config.insCtrl.offset) {
                IxtafenLog.logAdInfo("【canShowInterstitial】关卡数限制:" + levelNum + "/" + config.insCtrl.offset);
                return false;
            }

            // Each refused call uses up one skip, so asking whether an interstitial may show
            // changes state.
            if (mInsStep > 0) {
                mInsStep--;
                IxtafenLog.logAdInfo("【canShowInterstitial】剩余免广告次数:" + mInsStep);
                return false;
            }
            // Seconds since creation or the last interstitial close. Example: firstCdTime=30 and
            // 12 s elapsed give a refusal with 18 s left, which is also reported as an ad_call
            // event flagged cd.
            long cd = (System.currentTimeMillis()-firstTime)/1000;
            long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
            if(cd<cdTime) {
                IxtafenLog.logAdInfo("【canShowInterstitial】插屏CD剩余:" + (cdTime - cd) + "秒");
                EventTracker.logAdEvent(new AdEventInfo.Builder("ad_call")
                        .setAdType("interstitial")
                        .setFlags("cd")
                        .build());
                return false;
            }
            // Cleared when the check passes, not when the ad actually displays.
            isFirstShow = false;
        }
        return true;
    }

    public abstract int onGetLevelNum();

    @Override
    @Nullable
    public String onGetConfigJson() {
        // Reads the A/B-tested value for this key; null means no remote policy.
        return IxtafenConfig.getStringWithAbTest("IxtafenAdConfigA", null);
    }

    @Override
    public boolean onCheck() {
        CtrlConfig config = initConfig();
        // True when there is no config or all five main switches are on; the interstitial-video
        // switch is not checked.
        return (config == null
                || (config.insCtrl.mSwitch && config.bannerCtrl.mSwitch
                && config.videoCtrl.mSwitch && config.splashCtrl.mSwitch
                && config.nativeCtrl.mSwitch)
        );
    }

    @Nullable
    @Override
    public String onGetExplain() {
        // With all switches on it summarizes the interstitial rules, otherwise it lists each
        // switch state. It returns null only when no config exists.
        if (onCheck()) {
            CtrlConfig config = initConfig();
            if (config != null) {
                return "第"+config.insCtrl.offset+"关起,cd"+config.insCtrl.cdTime+"秒,间隔"+
                        config.insCtrl.step+"关,看激励免插屏"+config.insCtrl.afVideoTime+"秒";
            }
        } else {
            CtrlConfig config = initConfig();
            if (config != null) {
                return String.format(Locale.getDefault(),
                        "激励:%b,插屏:%b,banner:%b,开屏:%b,原生:%b",
                        config.videoCtrl.mSwitch,
                        config.insCtrl.mSwitch,
                        config.bannerCtrl.mSwitch,
                        config.splashCtrl.mSwitch,
                        config.nativeCtrl.mSwitch
                );
            }
        }
        return null;
    }


    private long firstTimeBanner = 0;
    /**
     * Starting at construction time makes the first interstitial cooldown count from controller
     * creation.
     */
    private long firstTime = System.currentTimeMillis();

    @Override
    public void onAdShow(AdInfo adInfo) {
        if (adInfo.getType().equals("interstitial") || "interstitial_video".equals(adInfo.getType())) {
            // Re-armed only when no skips are pending, so a larger count set after a rewarded
            // video is not overwritten.
            if (mInsStep == 0) {
                CtrlConfig config = initConfig();
                if (config != null) {
                    if (config.insCtrl.step > 0) {
                        mInsStep = config.insCtrl.step;
                    }
                }
            }
        }

    }

    @Override
    public void onAdClose(AdInfo adInfo) {
        if ("interstitial".equals(adInfo.getType()) || "interstitial_video".equals(adInfo.getType())) {
            // Each interstitial close restarts the full cooldown from now.
            firstTime = System.currentTimeMillis();
            // Reads mConfig without loading it, so nothing happens here if no check has run yet.
            CtrlConfig config = mConfig;
            if (config != null) {
                long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
                IxtafenLog.logAdInfo("看了插屏，CD重置为" + cdTime + "秒");
            }
        } else if ("video".equals(adInfo.getType())) {
            CtrlConfig config = mConfig;
            if (config != null) {
                long cd = firstTime;
                long nowCd = System.currentTimeMillis() - cd;
                long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
                // The elapsed time is capped at cdTime-afVideoTime so that at least afVideoTime
                // seconds remain. Example: cdTime=60, afVideoTime=20 and 50 s elapsed give
                // min(50000, 40000) = 40000, leaving 20 s; with 10 s elapsed nothing changes. If
                // afVideoTime exceeds cdTime, the clamp to 0 restarts the full cooldown.
                long max = Math.min(nowCd, (cdTime - config.insCtrl.afVideoTime) * 1000L);
                max = Math.max(0, max);
                firstTime = System.currentTimeMillis() - max;
                if (config.insCtrl.afVideoTime > 0) {
                    IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoTime + "秒");
                }
                if (config.insCtrl.afVideoStep > 0) {
                    // Replaces any pending skip count, with no adding.
                    mInsStep = config.insCtrl.afVideoStep;
                    IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoStep + "个");
                }
            }
        }else if ("banner".equals(adInfo.getType())) {
            CtrlConfig config = initConfig();
            if (config != null) {
                // The close time is recorded only when a cooldown applies, so canShowBanner stays
                // unrestricted otherwise.
                if(config.cdTimeOnClose>0){
                    firstTimeBanner = System.currentTimeMillis();
                }
            }
        }
    }
}
