package com.ixtafen.lib.console.imp;

/** A switch in the SDK console: its current state and what a toggle does. */
public interface SwitchCallback {
    /**
     * Called with the new state after the user toggles the switch.
     */
    void onChange(boolean isChecked);

    /**
     * Read to show the switch's current position.
     */
    boolean onGet();
}
