/*
 * Adapter that never loads or shows anything. Every readiness, support and show query returns
 * false, and the hide, lifecycle and init hooks do nothing. The priority is 0, and newOptions
 * hands out a new default AdOptions on each call. It lets code hold a working adapter object when
 * no real ad network is in use, without null checks.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.SceneInfo;

import options.AdOptions;

/**
 * 空广告适配器：不加载、不展示任何广告
 */
public class EmptyAdAdapter extends BaseAdAdapter {

    @Override
    public String getName() {
        // Fixed name that identifies this adapter in logs and selection.
        return "EmptyAd";
    }

    @Override
    public boolean supportsAdType(@NonNull Context context, @NonNull String type) {
        // Refuses every ad type, whatever the context, so no format is ever routed here.
        return false;
    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onResume(@NonNull Activity activity) {
        // Passes through to AdapterLifecycle, whose resume handler is empty, so resuming has no
        // effect.
        AdapterLifecycle.onResume(this, activity);
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        AdapterLifecycle.onPause(this, activity);
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public void init(@NonNull Application context) {

    }

    @Override
    public int getPriority(@NonNull Context context) {
        // Returns 0 in every context, regardless of what the context holds.
        return 0;
    }

    @Override
    public boolean showSplash(@NonNull Context context, @Nullable ViewGroup viewGroup, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean isBannerReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean showBanner2(@NonNull Context context, @Nullable ViewGroup viewGroup, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public void hideBanner2(@NonNull Context context, @Nullable ViewGroup viewGroup) {

    }

    @Override
    public void hideNative2(@NonNull Context context, @NonNull SceneInfo sceneInfo) {

    }

    @Override
    public boolean showNative3(@NonNull Context context, @Nullable ViewGroup viewGroup, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean isSplashReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isVideoReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean showVideo(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean canShowInterstitial(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isInterstitialReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean showInterstitial(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    @NonNull
    public AdOptions newOptions() {
        // Returns a new instance each time, so callers never share or mutate one options object
        // and never get null.
        return new AdOptions();
    }
}
