// Stand-in for Yifants' com.yifants.sdk.SDKAgent (not served): its online parameters, which come
// from the Yifants server. There is none, so no key has a value.
package com.yifants.sdk;

public class SDKAgent {
    private SDKAgent() {
    }

    public static String getOnlineParam(String key) {
        return "";
    }
}
