/*
 * Holds the integer id of the single XML resource, network_security_config.
 */
package com.ixtafen.policy;

public final class R$xml {
    private R$xml() {
    }
    public static final int network_security_config = 2132017167;
}
