/*
 * Holds the integer ids of four raw resources, a policy and a terms file each for cn and gp.
 */
package com.ixtafen.policy;

public final class R$raw {
    private R$raw() {
    }
    public static final int ew_policy_cn_policy = 2131755012;
    public static final int ew_policy_cn_terms = 2131755013;
    public static final int ew_policy_gp_policy = 2131755014;
    public static final int ew_policy_gp_terms = 2131755015;
}
