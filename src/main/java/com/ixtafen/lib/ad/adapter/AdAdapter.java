/*
 * Defines the contract every ad network adapter implements. It covers identification and priority,
 * activity lifecycle hooks, one-time init with the Application, and readiness checks. It also
 * covers preloading and loading ads by scene or by ad type, showing each ad format, and
 * registering listeners typed by T. The ad context and the resume and pause hooks have default
 * bodies that delegate to AdapterLifecycle, so implementors only override them when they need
 * different behaviour.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.info.SceneInfo;

import listener.AdListener2;
import listener.AdLoadCallback;

public interface AdAdapter<T> {

    /**
     * 广告名称
     */
    String getName();

    /**
     * 是否支持
     * @return 返回 true 代表支持,否则不支持
     */
    boolean isSupported();

    boolean isEnabled(@NonNull Context context);

    int getPriority(@NonNull Context context);

    /**
     * 根据 Activity 获取广告使用的上下文
     */
    default Context getAdContext(@NonNull Context context, @NonNull Activity activity) {
        // The default hands back the caller's context unchanged and ignores the activity.
        return AdapterLifecycle.getAdContext(this, context, activity);
    }

    /**
     * 生命周期改变：创建
     */
    void onCreate(@NonNull Activity activity);

    /**
     * 生命周期改变：切换到前台
     */
    default void onResume(@NonNull Activity activity) {
        AdapterLifecycle.onResume(this, activity);
    }

    /**
     * 生命周期改变：切换到后台
     */
    default void onPause(@NonNull Activity activity) {
        AdapterLifecycle.onPause(this, activity);
    }

    /**
     * 生命周期改变：销毁
     */
    void onDestroy(@NonNull Activity activity);

    /**
     * 初始化
     */
    void init(@NonNull Application context);

    boolean checkReady(@NonNull Context context);

    boolean canShowAd(@NonNull Context context);

    boolean isLoaded(@NonNull Context context);

    void preload(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    void loadAd(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    void loadAdOfType(@NonNull Context context,
                      @NonNull @AdType String adType, @Nullable AdLoadCallback callback);

    /**
     * Each show method reports its outcome as a boolean. Interstitial, banner and video calls also
     * take the listener that receives that ad's events.
     */
    boolean showInterstitial(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdListener2<T> adListener);
    boolean showBanner3(@NonNull Context context, @NonNull ViewGroup container, @NonNull SceneInfo sceneInfo,@NonNull AdListener2<T> adListener);
    boolean showSplash2(@NonNull Context context, @NonNull ViewGroup container, @NonNull SceneInfo sceneInfo);
    boolean showVideo(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdListener2<T> adListener);
    boolean showNative2(@NonNull Context context, ViewGroup container, @NonNull SceneInfo sceneInfo);

    /**
     * Listeners are matched by the AdListener2<T> instance, so removeAdListener needs the same
     * object that was registered.
     */
    void setAdListener2(@NonNull AdListener2<T> adListener);
    void removeAdListener(@NonNull AdListener2<T> adListener);

    boolean isCached(@NonNull Context context);
}
