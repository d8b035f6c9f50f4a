/*
 * Holds the integer ids of the policy color resources. These are compile-time constants, so
 * callers compiled against them copy the values in, and changing one here does not reach code that
 * was built earlier.
 */
package com.ixtafen.policy;

public final class R$color {
    private R$color() {
    }
    public static final int ew_policy_button_text_color = 2131034249;
    public static final int ew_policy_disagree_button_text_color = 2131034250;
    public static final int ew_policy_edittext_color_selector = 2131034251;
    public static final int ew_policy_error_text_color = 2131034252;
    public static final int ew_policy_hint_text_color = 2131034253;
    public static final int ew_policy_primary_text_color = 2131034254;
    public static final int ew_policy_progress_bar_color = 2131034255;
    public static final int ew_policy_toast_text_color = 2131034256;
}
