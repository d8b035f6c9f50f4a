package com.ixtafen.lib.console.imp;

import androidx.annotation.NonNull;

import com.ixtafen.lib.console.info.ServiceStatus;

/** A module's service line in the SDK console. */
public interface ServiceImp {
    /**
     * Must not return null. The console shows its name, content and state.
     */
    @NonNull
    ServiceStatus onGetStatus();
}
