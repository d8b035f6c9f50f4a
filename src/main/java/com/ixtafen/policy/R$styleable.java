/*
 * Describes the EwPolicyWebView attribute set. The array lists the R$attr ids in order, and each
 * index constant gives a position in it; for example, EwPolicyWebView_ewContentType is 4 and
 * EwPolicyWebView[4] equals R$attr.ewContentType.
 */
package com.ixtafen.policy;

public final class R$styleable {
    private R$styleable() {
    }
    /**
     * The array order and the index constants have to change together, or a lookup by index reads
     * a different attribute.
     */
    public static final int[] EwPolicyWebView = { 2130903135, 2130903324, 2130903329, 2130903330, 2130903395, 2130903471, 2130903523, 2130903920 };
    public static final int EwPolicyWebView_bgColor = 0;
    public static final int EwPolicyWebView_customEmail = 1;
    public static final int EwPolicyWebView_customPolicyAccount = 2;
    public static final int EwPolicyWebView_customPolicyBriefAccount = 3;
    public static final int EwPolicyWebView_ewContentType = 4;
    public static final int EwPolicyWebView_foreColor = 5;
    public static final int EwPolicyWebView_isCNAccount = 6;
    public static final int EwPolicyWebView_policyAccount = 7;
}
