/*
 * Starts a Play in-app review from an activity. It first checks that the Play services Task class
 * is present: if so, it requests review info and leaves the launch to a completion listener, and
 * if not, it logs an error.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;

import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

class ReviewPrompt {

    /**
     * 请求显示应用评分界面。
     * <p>
     * 使用 Google Play Core 的 {@link ReviewManager} 调用 {@link ReviewManager#requestReviewFlow()}
     * 获取评分信息，结果交给 {@link ReviewCompleteListener} 处理。
     * <p>
     * 如果找不到 com.google.android.gms.tasks.Task 类，方法会记录错误并返回而不抛出异常。
     */
    public static void requestReview(Activity activity) {
        // When this check fails, only an error is logged: no review manager is created and no
        // request is made.
        if (ClassChecker.hasClass("com.google.android.gms.tasks.Task")) {
            final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            final Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            // The request is asynchronous, so the method returns before the flow starts, and the
            // listener holds the activity until the task completes.
            request.addOnCompleteListener(new ReviewCompleteListener(reviewManager, activity));
        } else {
            IxtafenLog.e("评分发起失败:class not find com.google.android.gms.tasks.Task");
        }
    }
}
