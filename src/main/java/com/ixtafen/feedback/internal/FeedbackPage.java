/*
 * Contract for a feedback page view: its layout resource, the typed view itself, and a hook to
 * redraw it.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public interface FeedbackPage<V extends View> {

    @LayoutRes
    int getLayoutId();

    @NonNull
    V self();

    void refresh();
}
