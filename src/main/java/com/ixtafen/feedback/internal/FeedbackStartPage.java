/*
 * A start page of up to four reason buttons whose labels and actions come from the main reason
 * list in FeedbackStateHolder. onFinishInflate caches the buttons and the animation and shows
 * loading while the list is empty. bindReasons, which refresh runs again, fills the buttons once
 * both data and a main page controller exist. A click takes one of three paths: open an in-app
 * dialog, jump to the finish page, or move on to the main page with the chosen reason.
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
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.InAppDialog;
import com.ixtafen.feedback.view.FeedbackAnimView;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPage<FeedbackStartPage> {
    private FeedbackAnimView animView;
    private Button[] reasonButtons;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The checks run in this order, so a reason that is both a dialog reason and immediate opens
     * the dialog. The first two paths record the type on the shared data before moving on; the
     * third passes isCustomAllowed as both flags of showMainPage.
     */
    private static void onReasonClicked(FeedbackReason reason, FeedbackPageController controller, View v) {
        if (reason.isDialogReason()) {
            controller.hide();
            controller.presenter.feedbackData.setFeedbackType(reason.getId(), reason.isCustomAllowed());
            InAppDialog theme = new InAppDialog(v.getContext(), controller, controller.presenter.config);
            theme.show();
        } else if (reason.isImmediate()) {
            controller.presenter.feedbackData.setFeedbackType(reason.getId(), reason.isCustomAllowed());
            controller.showFinishPage();
        } else {
            controller.showMainPage(reason, reason.isCustomAllowed(), reason.isCustomAllowed());
        }
    }

    @Override
    public void refresh() {
        bindReasons();
    }

    @NonNull
    @Override
    public FeedbackStartPage self() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return FeedbackStartPage.getLayoutRes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stops in the layout editor preview, before any views are cached or the state singleton
        // is read.
        if (isInEditMode()) return;

        reasonButtons = new Button[]{
                requireView(R.id.feedback_reason_1),
                requireView(R.id.feedback_reason_2),
                requireView(R.id.feedback_reason_3),
                requireView(R.id.feedback_reason_4)
        };
        animView = requireView(R.id.feedback_start_anim);
        if (FeedbackStateHolder.getInstance().getMainItems().isEmpty()) {
            animView.showLoading();
        } else {
            animView.hide();
        }
        bindReasons();
    }

    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        }
        return view;
    }

    private void bindReasons() {
        FeedbackStateHolder holder = FeedbackStateHolder.getInstance();

        FeedbackPageController controller = holder.getMainPage();
        // With no main page controller registered, nothing is bound and the loading animation
        // keeps running.
        if (controller == null) return;

        int index = 0;
        // Buttons are filled in list order and the loop stops after the fourth, so any further
        // reasons get no button; buttons beyond the list length keep whatever the layout gave
        // them.
        for (final FeedbackReason reason: holder.getMainItems()) {
            final Button button = reasonButtons[index];
            button.setVisibility(VISIBLE);
            button.setText(Helper.resolveDescription(controller.pathList, reason.getDescriptions()));
            button.setOnClickListener(v -> onReasonClicked(reason, controller, v));
            if (++index >= 4) break;
        }

        // Loading is hidden only once reasons exist, so a refresh after data arrives clears the
        // loading state shown at inflation.
        if (!holder.getMainItems().isEmpty()) {
            animView.hide();
        }
    }

    @LayoutRes
    static int getLayoutRes() {
        return R.layout.feedback_page_start;
    }
}
