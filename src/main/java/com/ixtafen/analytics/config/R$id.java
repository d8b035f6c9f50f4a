/*
 * Holds two integer view resource identifiers as constants; the class cannot be instantiated.
 */
package com.ixtafen.analytics.config;

public final class R$id {
    public static final int content = 2131296666;

    public static final int value = 2131298344;

    private R$id() {
    }
}
