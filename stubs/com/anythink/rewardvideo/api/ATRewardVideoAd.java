// Stand-in for TopOn/AnyThink's com.anythink.rewardvideo.api.ATRewardVideoAd (not served): a
// rewarded video that loads at once; show plays it through: play start, play end, reward, then
// closed, each event posted to the main looper.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdSlot;
import com.anythink.core.api.ATAdStatusInfo;

public class ATRewardVideoAd {
    private final ATAdSlot slot;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        slot = new ATAdSlot(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        slot.load(() -> {
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, error -> {
            if (listener != null) listener.onRewardedVideoAdFailed(error);
        });
    }

    public boolean isAdReady() {
        return slot.isReady();
    }

    public ATAdStatusInfo checkAdStatus() {
        return slot.checkAdStatus();
    }

    /**
     * The activity is ignored: unlike the SDK, which opens a full-screen video, this stub shows
     * nothing and only posts the play, reward and close events.
     */
    public void show(Activity activity) {
        if (!slot.take()) {
            return;
        }
        ATAdInfo info = slot.adInfo();
        slot.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        });
        slot.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
        });
        slot.post(() -> {
            if (listener != null) listener.onReward(info);
        });
        slot.post(() -> {
            if (listener != null) listener.onRewardedVideoAdClosed(info);
        });
    }
}
