/*
 * Answers the ad controller's gating queries with fixed values that ignore every argument. Ads are
 * never reported disabled, every scene type may show, isAdLoaded reports true, and the shown and
 * clicked callbacks do nothing.
 */
package app.mirevel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

public final class MireVelHelper {

    public static boolean isAdsDisabled(IAdController adController) {
        return false;
    }

    public static boolean canShowBannerScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static boolean canShowInterstitialScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static boolean canShowRewardedScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static boolean canShowSplashScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static boolean canShowNativeScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static boolean canShowExitScene(IAdController adController, @NonNull SceneInfo scene) {
        return true;
    }

    public static void onAdShown(IAdController adController, AdInfo adInfo) {
    }

    public static void onAdClicked(IAdController adController, AdInfo adInfo) {
    }

    public static boolean isAdLoaded(IAdController adController) {
        return true;
    }

    /**
     * Returns an empty string, never null, despite the Nullable annotation.
     */
    @Nullable
    public static String getAdUnitName(IAdController adController) {
        return "";
    }
}
