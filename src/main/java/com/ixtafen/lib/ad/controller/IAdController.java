package com.ixtafen.lib.ad.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * Ad policy consulted by IxtafenAd before each show, and told about each show and close.
 */
public interface IAdController {

    /**
     * Each can* method answers for one format at the given scene. A false answer keeps that ad
     * from being shown.
     */
    boolean canShowBanner(@NonNull SceneInfo sceneInfo);

    /**
     * Takes no scene. It says whether a banner that is up may be closed now.
     */
    boolean canCloseBanner();

    boolean canShowInterstitial(@NonNull SceneInfo sceneInfo);

    boolean canShowInterstitialVideo(@NonNull SceneInfo sceneInfo);

    boolean canShowVideo(@NonNull SceneInfo sceneInfo);

    boolean canShowNative(@NonNull SceneInfo sceneInfo);

    boolean canShowSplash(@NonNull SceneInfo sceneInfo);

    /**
     * Called once per show and once per close, with the event's details.
     */
    void onAdShow(AdInfo adInfo);

    void onAdClose(AdInfo adInfo);

    /**
     * The policy as JSON, or null for none.
     */
    @Nullable
    String onGetConfigJson();

    /**
     * False when some ad format is switched off.
     */
    boolean onCheck();

    /**
     * A readable summary of the policy, or null.
     */
    @Nullable
    String onGetExplain();
}
