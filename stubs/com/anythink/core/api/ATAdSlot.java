// Part of the TopOn/AnyThink stand-in (not served; no class of this name in the real SDK): the
// load state every stand-in ad format shares. A load fills at once (the answer is posted to the
// main looper, as the SDK's callbacks come there) unless the SDK is not initialised or the
// placement id is empty; a show uses the loaded ad up.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import com.anythink.core.common.b.CoreManager;

import java.util.function.Consumer;

public class ATAdSlot {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String placementId;
    private boolean loading;
    private boolean ready;

    public ATAdSlot(String placementId) {
        this.placementId = placementId;
    }

    public synchronized void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public synchronized ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loading);
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void load(Runnable onLoaded, Consumer<AdError> onFailed) {
        if (loading) {
            return;
        }
        if (ready) {
            // The ad loaded before is still unused: it is reported again.
            post(onLoaded);
            return;
        }
        final AdError error;
        if (CoreManager.getInstance().getContext() == null) {
            error = new AdError("2002", "SDK not initialised: call ATSDK.init first");
        } else if (placementId == null || placementId.isEmpty()) {
            error = new AdError("3001", "placement id is empty");
        } else {
            error = null;
        }
        loading = true;
        post(() -> {
            synchronized (this) {
                loading = false;
                ready = error == null;
            }
            if (error == null) {
                onLoaded.run();
            } else {
                onFailed.accept(error);
            }
        });
    }

    /** Takes the loaded ad for a show; false if none is loaded. */
    public synchronized boolean take() {
        boolean had = ready;
        ready = false;
        return had;
    }

    /** Forgets the loaded ad (destroy). */
    public synchronized void reset() {
        ready = false;
    }

    public synchronized ATAdInfo adInfo() {
        return new ATAdInfo(placementId);
    }

    /** Ad events come on the main looper, after the call that caused them has returned. */
    public void post(Runnable event) {
        mainHandler.post(event);
    }
}
