/*
 * Holds the integer ids of the two policy dialog width dimensions.
 */
package com.ixtafen.policy;

public final class R$dimen {
    private R$dimen() {
    }
    public static final int ew_policy_dialog_land_width = 2131099884;
    public static final int ew_policy_dialog_width = 2131099885;
}
