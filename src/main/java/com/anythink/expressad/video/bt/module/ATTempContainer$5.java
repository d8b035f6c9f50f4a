/*
 * Bridges a feedback alert's lifecycle to the container and its web view. Showing the alert pauses
 * the container and reports status 1, while dismissing or cancelling resumes it and reports status
 * 2. Each callback builds a small JSON payload, Base64-encodes it and sends it as the
 * onFeedbackAlertStatusNotify event to the container's eventTarget.
 */
package com.anythink.expressad.video.bt.module;

import android.util.Base64;

import com.anythink.core.common.b.CoreManager;
import com.anythink.expressad.atsignalcommon.windvane.WindVaneEventSender;
import com.anythink.expressad.foundation.f.FeedbackAlertListener;
import com.anythink.expressad.foundation.h.LogUtils;

import org.json.JSONObject;

final class ATTempContainer$5 implements FeedbackAlertListener {
    /**
     * Container that is paused or resumed and whose eventTarget receives every status event.
     */
    final ATTempContainer container;

    ATTempContainer$5(ATTempContainer container) {
        this.container = container;
    }

    @Override
    public final void onShow() {
        // Pausing happens before the event is built, so the container is already paused when the
        // page is notified.
        container.onPause();
        String payload = "";
        try {
            JSONObject json = new JSONObject();
            // Without a core context the status key is left out and the payload is the empty
            // object {}.
            if (CoreManager.getInstance().getContext() != null) {
                json.put("status", 1);
            }
            payload = json.toString();
        } catch (Throwable exception) {
            // On any failure the payload stays the empty string and the event is still sent.
            LogUtils.error(ATTempContainer.TAG, exception.getMessage(), exception);
        }
        // NO_WRAP keeps the encoded payload on one line with no trailing newline.
        String encoded = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        WindVaneEventSender.getInstance();
        WindVaneEventSender.sendEvent(container.eventTarget, "onFeedbackAlertStatusNotify", encoded);
    }

    @Override
    public final void onDismiss() {
        // Dismissal resumes the container and reports status 2.
        container.onResume();
        String payload = "";
        try {
            JSONObject json = new JSONObject();
            if (CoreManager.getInstance().getContext() != null) {
                json.put("status", 2);
            }
            payload = json.toString();
        } catch (Throwable exception) {
            LogUtils.error(ATTempContainer.TAG, exception.getMessage(), exception);
        }
        String encoded = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        WindVaneEventSender.getInstance();
        WindVaneEventSender.sendEvent(container.eventTarget, "onFeedbackAlertStatusNotify", encoded);
    }

    @Override
    public final void onCancel() {
        // Cancel is handled the same as dismiss, so the page cannot tell them apart.
        container.onResume();
        String payload = "";
        try {
            JSONObject json = new JSONObject();
            if (CoreManager.getInstance().getContext() != null) {
                json.put("status", 2);
            }
            payload = json.toString();
        } catch (Throwable exception) {
            LogUtils.error(ATTempContainer.TAG, exception.getMessage(), exception);
        }
        String encoded = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        WindVaneEventSender.getInstance();
        WindVaneEventSender.sendEvent(container.eventTarget, "onFeedbackAlertStatusNotify", encoded);
    }
}
