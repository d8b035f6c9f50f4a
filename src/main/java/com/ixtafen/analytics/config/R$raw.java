/*
 * Holds one integer raw resource identifier; the private constructor blocks instantiation.
 */
package com.ixtafen.analytics.config;

public final class R$raw {
    public static final int ew_default_config = 2131755011;

    private R$raw() {
    }
}
