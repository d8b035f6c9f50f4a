/*
 * Holds the integer ids of the policy drawables, one constant per name, with a private constructor
 * so the class is never instantiated.
 */
package com.ixtafen.policy;

public final class R$drawable {
    private R$drawable() {
    }
    public static final int ew_policy_btn = 2131165426;
    public static final int ew_policy_btn_cancel = 2131165427;
    public static final int ew_policy_btn_disable = 2131165428;
    public static final int ew_policy_btn_enable = 2131165429;
    /**
     * ew_policy_check_bg and ew_policy_close also exist in R$id with other values, so the class a
     * name is read from decides which resource it refers to.
     */
    public static final int ew_policy_check_bg = 2131165430;
    public static final int ew_policy_check_img = 2131165431;
    public static final int ew_policy_checkbox = 2131165432;
    public static final int ew_policy_checkbox_checked = 2131165433;
    public static final int ew_policy_close = 2131165434;
    public static final int ew_policy_close_bg = 2131165435;
    public static final int ew_policy_dialog_bg = 2131165436;
    public static final int ew_policy_edittext_bg = 2131165437;
    public static final int ew_policy_img_banner = 2131165438;
    public static final int ew_policy_notwifi = 2131165439;
    public static final int ew_policy_reward_img = 2131165440;
    public static final int ew_policy_toast_bg = 2131165441;
}
