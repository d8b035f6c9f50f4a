// Stand-in for TopOn/AnyThink's com.anythink.expressad.atsignalcommon.windvane.WindVaneEventSender
// (not served): fires a named event with a parameter string in an ad's web view.
package com.anythink.expressad.atsignalcommon.windvane;

import android.webkit.WebView;

public class WindVaneEventSender {
    private static final WindVaneEventSender INSTANCE = new WindVaneEventSender();

    public static WindVaneEventSender getInstance() {
        return INSTANCE;
    }

    /** A null web view (no template loaded) gets nothing. */
    public static void sendEvent(WebView webView, String event, String params) {
        if (webView == null) {
            return;
        }
        String script = "window.dispatchEvent(new CustomEvent(" + quote(event) + ", {detail: " + quote(params) + "}));";
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    private static String quote(String s) {
        return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
    }
}
