/*
 * Dialog that hosts the main feedback form. The constructor stores the credentials, options,
 * lifecycle fragment and callback, and turns off cancel-on-outside-touch. onCreate sizes the
 * window from the margin set and the orientation, then builds a FeedbackPageController that runs
 * the page. Dismissing the dialog releases that controller. The static show helper goes through
 * Feedback.showWithAppId, so it may show a recovery prompt instead of this dialog.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback.Callback;
import com.ixtafen.feedback.Feedback.DialogOptions;
import com.ixtafen.feedback.internal.FeedbackPageController;
import com.ixtafen.feedback.internal.Helper;

public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

  private final DialogOptions options;
  private final String        userId;
  private final String        appId, appSecret;
  private final FeedbackLifecycleFragment lifecycleFragment;
  @Nullable
  private final Callback                  listener;
  /**
   * Set only in onCreate; onDismiss calls release on it.
   */
  private       FeedbackPageController      presenter;

  public FeedbackDialog(
      @NonNull Context context,
      @NonNull String               userId,
      @NonNull String               appId,
      @NonNull String               appSecret,
      @NonNull DialogOptions        options,
      @NonNull FeedbackLifecycleFragment lifecycleFragment,
      @Nullable Callback            listener
  ) {
    // The theme comes from options.styleRes.
    super(context, options.styleRes);
    this.options = options;
    this.userId = userId;
    this.appId = appId;
    this.appSecret = appSecret;
    this.lifecycleFragment = lifecycleFragment;
    this.listener = listener;
    setCanceledOnTouchOutside(false);
    // The dialog listens to its own dismissal so it can release the controller.
    setOnDismissListener(this);
  }

  /**
   * Opens the feedback form for this app version and feedback app id; the secret comes from the
   * app's sdkX_ixtafen_app_secret string, as in Feedback.showWithAppId.
   */
  @NonNull
  public static Dialog show(
      @NonNull FragmentActivity activity,
      @NonNull String appVersion,
      @NonNull String appId
  ) {
    // The appVersion argument is passed where Feedback expects the user id.
    return Feedback.showWithAppId(activity, appVersion, appId);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_dialog);
    Window window = getWindow();
    // Without a window the method stops here, skipping the padding's window sizing, the controller
    // and the debug border.
    if (window == null) return;
    boolean isTablet = Helper.isTablet(getContext());
    // Tablets use the wide margins, everything else the normal ones.
    Margin  margin = !isTablet ? options.normalMargins : options.wideMargins;
    ViewGroup rootLayout = findViewById(R.id.feedback_root_layout);
    rootLayout.setPadding(
        Helper.dpToPx(getContext(), margin.left  ),
        Helper.dpToPx(getContext(), margin.top   ),
        Helper.dpToPx(getContext(), margin.right ),
        Helper.dpToPx(getContext(), margin.bottom)
    );
    // Width in dp is the margins plus a fixed content width, capped. Example: on a phone with 16dp
    // side margins, 16+290+16=322 is capped to 320. On a tablet with the same margins,
    // 16+350+16=382 is capped to 380.
    int width = isTablet ? Math.min(380, (int) (margin.left + 350.0F + margin.right)) :
        Math.min(320, (int) (margin.left + 290.0F + margin.right));
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int orientation = getContext().getResources().getConfiguration().orientation;
    boolean useScrollView = false;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape replaces the width with 400dp plus margins, capped at 420. For example, 8dp
      // margins give 416.
      width = Math.min(420, (int) (margin.left + 400.0F + margin.right));
      // 用于限制屏幕太小的时候显示不全, 布局被遮挡住
      int realScreenHeight = Helper.getScreenHeight(window);
      // When the screen is no taller than 420dp, the height stays WRAP_CONTENT and the controller
      // is told to use a scroll view. Otherwise the height is fixed at 420dp in pixels.
      int maxHeight = Helper.dpToPx(getContext(), 420);
      if (realScreenHeight <= maxHeight) {
        useScrollView = true;
      } else {
        height = maxHeight;
      }
    }
    // The scroll decision must be made before this point, because it is passed into the
    // controller.
    presenter = new FeedbackPageController(
        this, userId, appId, appSecret,
        lifecycleFragment, options, listener, useScrollView
    );
    // Converted to pixels only now, because all the comparisons above work in dp.
    width = Helper.dpToPx(getContext(), width);
    window.setLayout(width, height);
    // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
    window.setBackgroundDrawable(new ColorDrawable(0));
    if (options.debugMode) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Frees the page controller when the dialog closes for any reason, whether by back press, by
    // code or by the controller itself.
    presenter.release();
  }

}
