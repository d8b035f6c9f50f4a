/*
 * Holds one layout identifier with the same value as the config package's same-named constant.
 */
package com.ixtafen.analytics.event;

public final class R$layout {
    public static final int debugger_conifg_edit_dialog = 2131492999;

    private R$layout() {
    }
}
