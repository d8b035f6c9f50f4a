/*
 * Holds the state of one feedback session: the request data, a bitmap cache, an HTTP client and a
 * single-thread executor. startSubmit shows the loading animation and queues the upload on the
 * worker; the outcome is posted back to the main thread. On success it shows an animation and
 * calls the dismiss callback 1300 ms later. On failure it shows a toast and brings back the submit
 * button after 1200 ms. result starts at 1 and becomes 0 only after a successful upload. cancel
 * and dismiss both cancel the pending task. Only when immediate do they shut down the worker and
 * report result to the listener.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 反馈提交器.
 *
 * <p>负责表单数据的提交流程：调用 API，在主线程展示结果并处理异常。
 */
public class FeedbackSubmitter {
    final TaskExecutor executor = new TaskExecutor();
    /**
     * Shared with the dialog controller, which fills it as screenshots load.
     */
    final Map<String, Bitmap> bitmapCache = Helper.createBitmapCache(4);

    @Nullable
    final Feedback.Callback listener;
    @NonNull
    public final Feedback.DialogOptions config;
    @NonNull
    final String appId;
    /**
     * 1 until an upload succeeds and sets it to 0; this is the value handed to the listener.
     */
    public int result = 1;
    @NonNull
    final FeedbackHttpClient httpClient = new FeedbackHttpClient();
    Future<?> pendingTask;

    // 反馈数据
    @NonNull
    final FeedbackRequestBuilder feedbackData;

    public FeedbackSubmitter(@Nullable Feedback.Callback listener,
                             @NonNull Feedback.DialogOptions config,
                             @NonNull String appId,
                             @NonNull FeedbackRequestBuilder feedbackData) {
        this.listener = listener;
        this.config = config;
        this.appId = appId;
        this.feedbackData = feedbackData;
        // Extras from the dialog options are copied into the request once, at construction.
        feedbackData.setExtraFields(config.getExtras());
    }

    /**
     * Unlike dismiss, this never clears the stored request in FeedbackStateHolder.
     */
    public void cancel(boolean immediate) {
        cancelPendingTask();
        if (!immediate) {
            return;
        }
        executor.shutdown();

        // 调用回调
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void dismiss(boolean immediate) {
        cancelPendingTask();
        if (!immediate) {
            return;
        }
        executor.shutdown();

        // 用户没有填写详细的反馈信息时清空反馈请求
        if (feedbackData.getFeedbackTypeId() == null || !feedbackData.isIncludeDetails() ||
                feedbackData.getDescription() == null && feedbackData.getAttachments().isEmpty()) {
            // && binds tighter than ||, so the request is cleared when there is no type, or no
            // details, or neither a description nor attachments. For example, with a type, details
            // and description "x" but no attachments, it is kept.
            FeedbackStateHolder.getInstance().setRequest(null);
        }

        // 调用回调
        if (listener != null) {
            listener.onResult(result);
        }
    }

    void cancelPendingTask() {
        if (pendingTask != null) {
            // The field is cleared before cancelling, so a repeated call does nothing.
            // cancel(true) interrupts the task if it is running.
            Future<?> task = pendingTask;
            pendingTask = null;
            task.cancel(true);
        }
    }

    /**
     * 在后台提交反馈，finish 决定是否包含详细信息。
     */
    void startSubmit(Button submitBtn, FeedbackAnimView animView, Runnable dismissCallback, boolean finish) {
        submitBtn.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.showLoading();

        Context appContext = animView.getContext().getApplicationContext();
        // 未选择问题种类就直接提交时清空反馈请求
        boolean shouldClearRequest = feedbackData.getType() == null;
        executor.execute(() -> submitFeedback(finish, appContext, animView, dismissCallback, submitBtn));
        if (shouldClearRequest) {
            FeedbackStateHolder.getInstance().setRequest(null);
        }
    }

    private void submitFeedback(boolean finish, Context context,
                                FeedbackAnimView animView, Runnable dismissCallback, Button submitBtn) {
        // Runs on the worker thread, since fetching the identifier and the upload happen off the
        // main thread.
        DeviceIdentifier.Identifier deviceIdentifier = DeviceIdentifier.getIdentifier(context);
        try {
            boolean ok = FeedbackApi.uploadFeedback(httpClient, feedbackData, finish, deviceIdentifier.value);
            if (ok) {
                result = 0;
                // Only a successful upload resets the shared state holder.
                FeedbackStateHolder.getInstance().reset();
                executor.runOnMainThread(() -> onSubmitSuccess(animView, dismissCallback));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both a false result and an IOException lead here.
        executor.runOnMainThread(() -> showSubmitFailure(animView, context));
        // Gives the failure animation 1200 ms before the button comes back.
        executor.postDelayed(1200, () -> restoreSubmitButton(submitBtn, animView));
    }

    private static void restoreSubmitButton(Button submitBtn, FeedbackAnimView animView) {
        submitBtn.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
    }

    private static void showSubmitFailure(FeedbackAnimView animView, Context context) {
        animView.showFailure();
        Toast.makeText(context, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
    }

    private void onSubmitSuccess(FeedbackAnimView animView, Runnable dismissCallback) {
        animView.showSuccess();
        // The success animation stays visible for 1300 ms before the dialog closes.
        executor.postDelayed(1300, dismissCallback);
    }
}
