// Stand-in for TopOn/AnyThink's com.anythink.expressad.foundation.f.FeedbackAlertListener (not
// served): the state changes of the ad's feedback alert.
package com.anythink.expressad.foundation.f;

public interface FeedbackAlertListener {
    void onShow();

    void onDismiss();

    void onCancel();
}
