package com.ixtafen.lib.config.abtest.config;

import java.util.List;

import sdk.EyewindSdk2;

/** Extra conditions for joining a test: the channels it runs on (empty: every channel). */
public class ABCtrl {
    public List<String> channels;

    public boolean check() {
        // A null or empty list runs the test on every channel. Otherwise the channel must match an
        // entry exactly.
        return channels == null || channels.isEmpty() || channels.contains(EyewindSdk2.getChannel());
    }
}
