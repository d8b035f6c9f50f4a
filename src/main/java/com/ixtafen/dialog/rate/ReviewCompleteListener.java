/*
 * Receives the result of a Play in-app review info request and, only when that task succeeded,
 * starts the review flow on the stored activity through the same manager that made the request.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * 评分请求完成后的监听器。
 * <p>
 * 该类作为 {@link Task} 的完成监听器，在评分流程请求完成后被调用，
 * 请求成功时启动评分流程。
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {

    /**
     * 执行评分流程的管理器实例。
     * <p>
     * 用于在评分请求成功后启动用户评分流程。
     */
    public final ReviewManager reviewManager;

    /**
     * 当前的 Activity 上下文实例。
     * <p>
     * 用于启动评分流程。
     */
    public final Activity activity;

    public ReviewCompleteListener(ReviewManager reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // A failed task is dropped without any log, and the check must come first because
        // getResult throws on a failed task.
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(activity, task.getResult());
        }
    }
}
