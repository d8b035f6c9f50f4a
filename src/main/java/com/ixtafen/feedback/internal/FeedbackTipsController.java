/*
 * Drives the tips dialog. The constructor registers itself with the shared state holder, creates a
 * new request builder tagged "tips" each time rather than reusing a saved one, starts a background
 * fetch of tip reasons when none are cached, then shows the single tips page and attaches itself
 * to its text field and submit button. As a listener it keeps the request's type and description
 * in step with reason buttons and text edits, enables submit once a reason is picked or text is
 * typed, and recolors focused text fields. cancel sets the finished flag so a late fetch is not
 * applied.
 */
package com.ixtafen.feedback.internal;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackLifecycleFragment;
import com.ixtafen.feedback.TipsDialog;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class FeedbackTipsController implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        TextWatcher,
        View.OnFocusChangeListener {

    final TipsDialog dialog;
    final FeedbackSubmitter presenter;
    final FeedbackLifecycleFragment fragment;
    final List<String> pathList;
    private final FrameLayout pageParent;
    /**
     * Resolved once from the theme with white passed as the fallback; onFocusChange switches
     * between the two.
     */
    private final int focusedTextColor;
    private final int unfocusedTextColor;

    /**
     * Volatile because fetchTips reads it on the executor's thread.
     */
    private volatile boolean finished;
    private FeedbackPage<?> currentPage = null;
    /**
     * Set on the first checked reason and not cleared here; together with the text length it
     * decides whether submit is enabled.
     */
    private boolean hasSelection = false;

    public FeedbackTipsController(
            @NonNull TipsDialog dialog,
            @NonNull String appVersion,
            @NonNull String appId,
            @NonNull String appKey,
            @NonNull FeedbackLifecycleFragment fragment,
            @NonNull Feedback.DialogOptions options,
            @Nullable Feedback.Callback listener) {
        this.dialog = dialog;
        this.fragment = fragment;
        pathList = Helper.getLocaleCodes(dialog.getContext());
        pageParent = findPageView(R.id.feedback_page_parent);
        focusedTextColor = Helper.getThemeColor(dialog.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
        unfocusedTextColor = Helper.getThemeColor(dialog.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

        FeedbackStateHolder stateHolder = FeedbackStateHolder.getInstance();
        stateHolder.setTipsPage(this);

        final FeedbackRequestBuilder request = new FeedbackRequestBuilder(
                dialog.getContext(), appId, appKey, appVersion, "tips");

        presenter = new FeedbackSubmitter(listener, options, appId, request);
        findPageView(R.id.feedback_close).setOnClickListener(this);

        if (stateHolder.getTipItems().isEmpty()) {
            presenter.cancelPendingTask();
            // Fetches only when nothing is cached; any earlier pending task is cancelled first.
            presenter.pendingTask = presenter.executor.submit(this::fetchTips);
        }

        showTipsPage();

        // switchPage runs synchronously, so currentPage is already the tips page here and the cast
        // holds.
        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        page.userInput.addTextChangedListener(this);
        page.submitButton.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private <T extends View> T findPageView(@IdRes int resId) {
        return Objects.requireNonNull((T) dialog.findViewById(resId), "View is null");
    }

    /**
     * Runs on the main thread; refills the holder's list in place, then refreshes the page unless
     * cancelled.
     */
    private void updateTipItems(List<FeedbackReason> items) {
        List<FeedbackReason> reasons = FeedbackStateHolder.getInstance().getTipItems();
        reasons.clear();
        reasons.addAll(items);
        if (finished) return;
        final FeedbackPage<?> currentPage = this.currentPage;
        if (currentPage == null) return;
        currentPage.refresh();
    }

    /**
     * Checks finished before and after the network call and posts the update to the main thread;
     * on IOException the list stays empty so a later dialog fetches again.
     */
    private void fetchTips() {
        try {
            if (finished) return;
            final List<FeedbackReason> items = FeedbackApi.fetchFeedbackTips(
                    presenter.httpClient, presenter.appId);
            presenter.pendingTask = null;
            if (finished) return;
            presenter.executor.runOnMainThread(() -> updateTipItems(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always inflates with fillViewport true and takes no create callback.
     */
    private <T extends FeedbackPage<? extends View>> void switchPage(@LayoutRes int layoutId) {
        if (currentPage != null && currentPage.getLayoutId() == layoutId) return;
        final FeedbackPage next = Helper.inflateWithScroll(
                dialog.getLayoutInflater(), pageParent, layoutId, true);
        final FeedbackPage<?> previousPage = currentPage;
        currentPage = next;
        Helper.switchPage(previousPage, next, pageParent);
    }

    private void showTipsPage() {
        switchPage(FeedbackTipsPage.getLayoutRes());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stores the raw text, so cleared text is saved as an empty string until onClick turns it
        // into null.
        final String description = s.toString();
        updateSubmitEnabled();
        presenter.feedbackData.setDescription(description);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    void updateSubmitEnabled() {
        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        // For example, no reason and text "a" enables submit, while no reason and empty text
        // disables it.
        page.submitButton.setEnabled(hasSelection || page.userInput.getText().length() > 0);
    }

    void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        // Unlike dismiss, marks the controller finished and cancels the presenter.
        finished = true;
        presenter.cancel(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores unchecks, including those this method causes below.
        if (!isChecked) return;
        final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
        if (page.userInput.isFocused()) {
            page.userInput.clearFocus();
            Helper.hideKeyboard(page.userInput);
        }
        // The button tag holds the type id, and details are always allowed for tips.
        presenter.feedbackData.setFeedbackType((String) buttonView.getTag(), true);
        hasSelection = true;
        updateSubmitEnabled();
        // Keeps only one reason checked; the uncheck callbacks this triggers carry false and
        // return at the top.
        for (AppCompatRadioButton button : page.reasonButtons) {
            if (button == buttonView) continue;
            button.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_submit) {
            final FeedbackTipsPage page = (FeedbackTipsPage) currentPage;
            // Falls back to "others" so a text-only submission still has the type id that building
            // the body requires.
            if (presenter.feedbackData.getFeedbackTypeId() == null) {
                presenter.feedbackData.setFeedbackType("others", true);
            }
            final String text = page.userInput.getText().toString();
            // Empty text is stored as null so no description part is sent; the last flag to
            // startSubmit is true only when text was typed.
            presenter.feedbackData.setDescription(text.isEmpty() ? null : text);
            presenter.startSubmit(page.submitButton, page.animView, dialog::dismiss, !text.isEmpty());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Views other than EditText are left unchanged.
        if (!(v instanceof EditText)) return;
        ((EditText) v).setTextColor(hasFocus ? focusedTextColor : unfocusedTextColor);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
