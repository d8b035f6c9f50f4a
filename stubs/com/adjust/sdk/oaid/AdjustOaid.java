// Stand-in for Adjust's OAID plugin com.adjust.sdk.oaid.AdjustOaid (not served; the core
// adjust-android 4.32.0 is): switches whether attribution may read the OAID.
package com.adjust.sdk.oaid;

public class AdjustOaid {
    static volatile boolean isOaidToBeRead;

    private AdjustOaid() {
    }

    public static void readOaid() {
        isOaidToBeRead = true;
    }
}
