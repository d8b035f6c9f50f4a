/*
 * A base holder that keeps a root ViewGroup and lets subclasses fetch its children by id, cast to
 * the type the caller expects.
 */
package com.ixtafen.feedback.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.Objects;

public abstract class FeedbackViewHolder<T extends ViewGroup> {

    public final T root;

    protected FeedbackViewHolder(T root) {
        this.root = root;
    }

    @NonNull
    protected  <TV extends View> TV findView(@IdRes int resId) {
        final View view = root.findViewById(resId);
        // A missing id throws NullPointerException with the message "View is null"; a wrong
        // expected type fails with ClassCastException at the caller.
        return (TV) Objects.requireNonNull(view, "View is null");
    }

}
