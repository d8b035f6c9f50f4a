/*
 * A tips page that pairs up to four radio buttons with a text field and a submit button, filled
 * from the tip list in FeedbackStateHolder. After inflation the views are cached and a loading
 * animation shows while the list is empty. bindReasons, also run by refresh, does nothing until
 * the tips controller is registered and the list has items. The controller then becomes the
 * listener for the radio buttons and for the field's focus, and each button's tag holds its reason
 * ID.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

public class FeedbackTipsPage extends RelativeLayout implements FeedbackPage<FeedbackTipsPage> {
    /**
     * Package-private fields, set in onFinishInflate; they stay null in the layout preview.
     */
    FeedbackAnimView animView;
    AppCompatRadioButton[] reasonButtons;
    EditText userInput;
    Button submitButton;

    public FeedbackTipsPage(Context context) {
        super(context);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackTipsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void refresh() {
        bindReasons();
    }

    @NonNull
    @Override
    public FeedbackTipsPage self() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return FeedbackTipsPage.getLayoutRes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;

        reasonButtons = new AppCompatRadioButton[]{
                requireView(R.id.feedback_reason_1),
                requireView(R.id.feedback_reason_2),
                requireView(R.id.feedback_reason_3),
                requireView(R.id.feedback_reason_4)
        };
        animView = requireView(R.id.feedback_tips_anim);
        userInput = requireView(R.id.feedback_tips_user_input);
        submitButton = requireView(R.id.feedback_submit);
        if (FeedbackStateHolder.getInstance().getTipItems().isEmpty()) {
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

    @LayoutRes
    static int getLayoutRes() {
        return R.layout.feedback_page_tips;
    }

    private void bindReasons() {
        FeedbackStateHolder holder = FeedbackStateHolder.getInstance();

        FeedbackTipsController controller = holder.getTipsPage();
        // With no tips controller registered, nothing is bound and the loading animation stays.
        if (controller == null) return;

        // The input and submit button become visible only here, once tips exist.
        if (!holder.getTipItems().isEmpty()) {
            userInput.setVisibility(VISIBLE);
            submitButton.setVisibility(VISIBLE);
            userInput.setOnFocusChangeListener(controller);

            int index = 0;
            // Same four-slot limit as the start page: items past the fourth get no button.
            for (final FeedbackReason reason: holder.getTipItems()) {
                final AppCompatRadioButton button = reasonButtons[index];
                button.setVisibility(VISIBLE);
                button.setText(Helper.resolveDescription(controller.pathList, reason.getDescriptions()));
                button.setOnCheckedChangeListener(controller);
                button.setTag(reason.getId());
                if (++index >= 4) break;
            }

            animView.hide();
        }
    }
}
