// Stand-in for Adjust's IMEI plugin com.adjust.sdk.imei.AdjustImei (not served; the core
// adjust-android 4.32.0 is): switches whether attribution may read the IMEI.
package com.adjust.sdk.imei;

public class AdjustImei {
    static volatile boolean isImeiToBeRead;

    private AdjustImei() {
    }

    public static void readImei() {
        isImeiToBeRead = true;
    }

    public static void doNotReadImei() {
        isImeiToBeRead = false;
    }
}
