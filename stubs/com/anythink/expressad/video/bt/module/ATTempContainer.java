// Stand-in for TopOn/AnyThink's com.anythink.expressad.video.bt.module.ATTempContainer (not
// served): the container of a template video ad, with the web view its events go to; paused
// while a feedback alert is on screen (see ATTempContainer$5).
package com.anythink.expressad.video.bt.module;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class ATTempContainer extends FrameLayout {
    static final String TAG = "ATTempContainer";

    WebView eventTarget;
    private boolean paused;

    public ATTempContainer(Context context) {
        super(context);
    }

    public void onPause() {
        paused = true;
        if (eventTarget != null) eventTarget.onPause();
    }

    public void onResume() {
        paused = false;
        if (eventTarget != null) eventTarget.onResume();
    }
}
