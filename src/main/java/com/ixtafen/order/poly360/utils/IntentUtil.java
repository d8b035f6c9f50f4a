/*
 * Static helper class with a single handleIntent method taking a PhotoPicker result listener, a
 * request code, a file path and an Intent.
 */
package com.ixtafen.order.poly360.utils;

import android.content.Intent;

public final class IntentUtil {
    public static void handleIntent(final PhotoPicker.ResultListener resultListener, final int requestCode, final String path, final Intent intent) {
        
    }
}
