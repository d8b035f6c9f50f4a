/*
 * Holds the integer ids of two dialog styles.
 */
package com.ixtafen.policy;

public final class R$style {
    private R$style() {
    }
    public static final int EwPolicyFullScreenDialog = 2131886332;
    public static final int PolicyDialog = 2131886376;
}
