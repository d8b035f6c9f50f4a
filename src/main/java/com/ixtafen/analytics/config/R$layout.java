/*
 * Holds integer resource identifiers for a dialog layout and an item layout, as constants.
 */
package com.ixtafen.analytics.config;

public final class R$layout {
    public static final int debugger_conifg_edit_dialog = 2131492999;

    public static final int debugger_item_config = 2131493000;

    private R$layout() {
    }
}
