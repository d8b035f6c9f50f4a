/*
 * Public entry point for opening the feedback form. The show overloads fill the app id and secret
 * from string resources and all end in showFull, which shows a FeedbackDialog directly. When
 * FeedbackStateHolder reports a pending request, showFull instead shows a RecoveryDialog whose
 * button click reopens the form through showIfAlive. Each FeedbackDialog receives the activity's
 * headless FeedbackLifecycleFragment, which getLifecycleFragment finds or adds.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackStateHolder;

import java.util.Map;
import java.util.Objects;

public final class Feedback {

  /**
   * Private constructor, so the class only offers static methods.
   */
  private Feedback() {
  }

  /**
   * Appearance settings read by every feedback dialog: separate phone and tablet margins in dp,
   * the theme style, optional extras and a debug-border flag. The fields are package-private, so
   * only code in this package can change them.
   */
  public static final class DialogOptions {
    final Margin normalMargins = new Margin();
    final Margin  wideMargins  = new Margin();
    @StyleRes
    int         styleRes = R.style.FeedbackDefaultStyle;
    Map<String, Object> extras = null;
    boolean debugMode = false;

    @Nullable
    public Map<String, Object> getExtras() {
      // Stays null unless code in this package assigns a map.
      return extras;
    }
  }

  public interface Callback {
    void onResult(int result);
  }

  /**
   * Runs after the recovery dialog is clicked, possibly much later, so it first checks the
   * activity is still alive.
   */
  private static void showIfAlive(
      @NonNull FragmentActivity activity,
      @NonNull String userId,
      @NonNull String appId,
      @NonNull String appSecret,
      @NonNull DialogOptions options,
      @Nullable Callback listener,
      @NonNull View ignore
  ) {
    // Stops here when the activity is finishing or destroyed, so no dialog is attached to an
    // activity that is going away.
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    FeedbackDialog dialog = new FeedbackDialog(
        activity, userId, appId, appSecret,
        options, getLifecycleFragment(activity), listener
    );
    dialog.show();
  }

  @NonNull
  public static FeedbackLifecycleFragment getLifecycleFragment(@NonNull FragmentActivity activity) {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    FeedbackLifecycleFragment optionalFragment = null;
    for (Fragment fragment : fragmentManager.getFragments()) {
      if (fragment instanceof FeedbackLifecycleFragment) {
        optionalFragment = (FeedbackLifecycleFragment) fragment;
      }
    }
    if (optionalFragment == null) {
      optionalFragment = FeedbackLifecycleFragment.newInstance();
      fragmentManager
          .beginTransaction()
          .add(optionalFragment, "FeedbackLifecycle")
          .commitAllowingStateLoss();
    }
    return optionalFragment;
  }

  /**
   * 显示默认的反馈视图
   *
   * @param activity currentActivity
   * @param userId   user id
   */
  public static Dialog showDefault(@NonNull FragmentActivity activity, @NonNull String userId) {
    // Both the app id and the secret come from the app's string resources.
    @StringRes int appIdRes = R.string.sdkX_ixtafen_app_id;
    @StringRes int secretRes = R.string.sdkX_ixtafen_app_secret;
    String appId = activity.getString(appIdRes);
    String appSecret = activity.getString(secretRes);
    return showWithSecret(activity, userId, appId, appSecret);
  }

  public static Dialog showWithAppId(
      @NonNull FragmentActivity activity,
      @NonNull String userId,
      @NonNull String appId
  ) {
    // Only the secret is read from resources; the caller supplies the app id.
    @StringRes int secretRes = R.string.sdkX_ixtafen_app_secret;
    String appSecret = activity.getString(secretRes);
    return showWithSecret(activity, userId, appId, appSecret);
  }

  public static Dialog showWithSecret(
      @NonNull FragmentActivity activity,
      @NonNull String userId,
      @NonNull String  appId,
      @NonNull String  appSecret
  ) {
    // No options and no callback; showFull replaces the null options with defaults.
    return showFull(activity, userId, appId, appSecret, null, null);
  }

  public static Dialog showFull(
      @NonNull FragmentActivity activity,
      @NonNull String               userId,
      @NonNull String               appId,
      @NonNull String               appSecret,
      @Nullable DialogOptions       options,
      @Nullable Callback            listener
  ) {
    Objects.requireNonNull(activity, "Activity must be non-null.");
    // A null options becomes a fresh DialogOptions, so the dialogs never receive null.
    if (options == null) options = new DialogOptions();
    Objects.requireNonNull(userId);
    Objects.requireNonNull(appId);
    Dialog dialog;
    FeedbackStateHolder holder = FeedbackStateHolder.getInstance();
    // With a pending request, the user first sees the recovery prompt, and the form opens only
    // after a button click.
    if (holder.hasPendingRequest()) {
      // options was reassigned above, so an effectively final copy is needed for the lambda to
      // capture it.
      final DialogOptions finalOptions = options;
      dialog = new RecoveryDialog(activity, options, view -> {
        showIfAlive(activity, userId, appId, appSecret, finalOptions, listener, view);
      });
    } else {
      dialog = new FeedbackDialog(
          activity, userId, appId, appSecret,
          options, getLifecycleFragment(activity), listener
      );
    }
    // The dialog returned is the one on screen, either the recovery prompt or the form itself.
    dialog.show();
    return dialog;
  }

}
