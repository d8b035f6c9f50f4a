// Stand-in for TopOn/AnyThink's com.anythink.banner.api.ATBannerView (not served): a plain,
// empty view. loadAd fills at once; a loaded banner reports shown once it is attached to a
// window (on load if it already is).
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdSlot;
import com.anythink.core.api.ATAdStatusInfo;

public class ATBannerView extends FrameLayout {
    private final ATAdSlot slot = new ATAdSlot(null);
    private ATBannerListener listener;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        slot.setPlacementId(placementId);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /** Each call fetches a new creative, which is shown anew. */
    public void loadAd() {
        slot.reset();
        slot.load(() -> {
            shown = false;
            if (listener != null) listener.onBannerLoaded();
            reportShowIfVisible();
        }, error -> {
            if (listener != null) listener.onBannerFailed(error);
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return slot.checkAdStatus();
    }

    public void destroy() {
        listener = null;
        slot.reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        slot.post(this::reportShowIfVisible);
    }

    private void reportShowIfVisible() {
        if (!shown && slot.isReady() && isAttachedToWindow()) {
            shown = true;
            if (listener != null) listener.onBannerShow(slot.adInfo());
        }
    }
}
