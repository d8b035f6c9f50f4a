/*
 * Holds the integer ids of the policy layouts: the content view, one debugger item, the dialogs
 * and a toast.
 */
package com.ixtafen.policy;

public final class R$layout {
    private R$layout() {
    }
    /**
     * Same name as R$id.ew_policy_content but a different value; this one is for inflating a
     * layout, not for finding a view.
     */
    public static final int ew_policy_content = 2131493043;
    public static final int ew_policy_debugger_item_simple = 2131493044;
    public static final int ew_policy_dialog_auth_exit_confirm = 2131493045;
    public static final int ew_policy_dialog_health_system = 2131493046;
    public static final int ew_policy_dialog_health_tips = 2131493047;
    public static final int ew_policy_dialog_network_error = 2131493048;
    public static final int ew_policy_dialog_policy_exit_confirm = 2131493049;
    public static final int ew_policy_dialog_private_policy = 2131493050;
    public static final int ew_policy_dialog_private_policy_gp = 2131493051;
    public static final int ew_policy_dialog_real_name_auth = 2131493052;
    public static final int ew_policy_dialog_school_age = 2131493053;
    public static final int ew_policy_toast = 2131493054;
}
