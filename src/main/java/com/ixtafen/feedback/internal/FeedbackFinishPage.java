/*
 * A page that shows a closing animation and a finish button. After inflation it caches both child
 * views, and the getters throw a NullPointerException with a message if they are called before
 * onFinishInflate has run. refresh does nothing, and getLayoutId returns the static layout
 * resource, so the layout can be picked without an instance.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPage<FeedbackFinishPage> {
    private FeedbackAnimView animView;
    private Button finishButton;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refresh() {

    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    @NonNull
    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

    @Override
    public int getLayoutId() {
        return FeedbackFinishPage.getLayoutRes();
    }

    @NonNull
    @Override
    public FeedbackFinishPage self() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the XML children exist; findViewById would return null before this point,
        // which is why the getters guard against it.
        finishButton = requireView(R.id.feedback_finish_button);
        animView = requireView(R.id.feedback_finish_anim);
    }

    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        // Generic so each call assigns straight to the field's type; a missing ID fails at once
        // with NullPointerException instead of leaving a null field behind.
        return Objects.requireNonNull(findViewById(id), "View is null");
    }

    @LayoutRes
    static int getLayoutRes() {
        return R.layout.feedback_page_finish;
    }
}
