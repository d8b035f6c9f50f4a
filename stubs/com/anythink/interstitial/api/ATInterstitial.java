// Stand-in for TopOn/AnyThink's com.anythink.interstitial.api.ATInterstitial (not served): an
// interstitial that loads at once; show reports shown, then closed (there is no ad screen to
// dismiss), each event posted to the main looper.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;
import com.anythink.core.api.ATAdStatusInfo;

public class ATInterstitial {
    private final ATAdSlot slot;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        slot = new ATAdSlot(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        slot.load(() -> {
            if (listener != null) listener.onInterstitialAdLoaded();
        }, error -> {
            if (listener != null) listener.onInterstitialAdLoadFail(error);
        });
    }

    public boolean isAdReady() {
        return slot.isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return slot.checkAdStatus();
    }

    public void show(Activity activity) {
        if (!slot.take()) {
            return;
        }
        ATAdInfo info = slot.adInfo();
        slot.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(info);
        });
        slot.post(() -> {
            if (listener != null) listener.onInterstitialAdClose(info);
        });
    }
}
