package com.ixtafen.feedback.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Horizontal slides between the feedback pages and panels. Mode 1 slides a view in (it becomes
 * visible); mode 2 slides it out and leaves it invisible; mode 3 slides it out and leaves it gone.
 * slide and slideThen move forward (in from the right, out to the left); slideBack moves the
 * other way.
 */
final class PageAnimator {

    private PageAnimator() {
    }

    static void slide(@NonNull View view, short mode, int duration) {
        animate(view, mode, duration, false, null);
    }

    static void slideThen(@NonNull View view, short mode, int duration, @Nullable Runnable endAction) {
        animate(view, mode, duration, false, endAction);
    }

    static void slideBack(@NonNull View view, short mode, int duration) {
        animate(view, mode, duration, true, null);
    }

    private static void animate(View view, short mode, int duration, boolean back, @Nullable Runnable endAction) {
        // A view not laid out yet takes its parent's width as the distance.
        float width = view.getWidth();
        if (width <= 0 && view.getParent() instanceof View) width = ((View) view.getParent()).getWidth();
        // e.g. width 1080: forward exits to -1080 and enters from +1080; back does the reverse.
        final float outX = back ? width : -width;
        // A cancelled animation skips its end action, so an earlier slide cannot hide the view
        // after this one starts.
        view.animate().cancel();
        if (mode == 1) {
            view.setVisibility(View.VISIBLE);
            // Starts one width off screen, on the side opposite to the exit.
            view.setTranslationX(-outX);
            view.animate().translationX(0f).setDuration(duration).withEndAction(() -> {
                if (endAction != null) endAction.run();
            }).start();
        } else {
            view.animate().translationX(outX).setDuration(duration).withEndAction(() -> {
                // Every mode other than 1 slides out; only 3 leaves the view gone.
                view.setVisibility(mode == 3 ? View.GONE : View.INVISIBLE);
                // Reset after hiding so the next slide-in starts from the normal place.
                view.setTranslationX(0f);
                if (endAction != null) endAction.run();
            }).start();
        }
    }
}
