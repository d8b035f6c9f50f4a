// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (not
// served): one value read from remote config, typed on demand, with where it came from
// (FirebaseRemoteConfig.VALUE_SOURCE_*).
package com.google.firebase.remoteconfig;

/**
 * This stub has no asByteArray, unlike Firebase's value.
 */
public interface FirebaseRemoteConfigValue {
    long asLong() throws IllegalArgumentException;

    double asDouble() throws IllegalArgumentException;

    String asString();

    boolean asBoolean() throws IllegalArgumentException;

    int getSource();
}
