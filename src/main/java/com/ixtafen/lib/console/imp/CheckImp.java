package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.CheckStatus;

import java.util.List;

/** A module's check list in the SDK console. */
public interface CheckImp {
    /**
     * Called when the console shows the list. Return an empty list, never null.
     */
    @NonNull
    List<CheckStatus> onGetStatus();
}
