// Stand-in for TopOn/AnyThink's com.anythink.splashad.api.ATSplashAd (not served): a splash that
// loads at once; show reports shown, then dismissed (there is no countdown to wait for), each
// event posted to the main looper. It puts nothing into the container.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;

public class ATSplashAd {
    private final ATAdSlot slot;
    private final ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.slot = new ATAdSlot(placementId);
        this.listener = listener;
    }

    public void loadAd() {
        slot.load(() -> listener.onAdLoaded(false), listener::onNoAdError);
    }

    public boolean isAdReady() {
        return slot.isReady();
    }

    public void show(Activity activity, ViewGroup container) {
        if (!slot.take()) {
            return;
        }
        ATAdInfo info = slot.adInfo();
        slot.post(() -> listener.onAdShow(info));
        slot.post(() -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
    }
}
