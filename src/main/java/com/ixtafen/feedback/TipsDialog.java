/*
 * Dialog showing feedback tips, driven by a FeedbackTipsController built in onCreate from the
 * stored credentials, options, lifecycle fragment and callback. Its size follows the shared phone
 * and tablet width formula. In landscape it uses a wider width and caps the height at 420dp, but
 * only when the screen is taller than that. The constructor is protected, so only this package or
 * subclasses create it.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackTipsController;
import com.ixtafen.feedback.internal.Helper;

/**
 * Tips dialog; page logic is delegated to FeedbackTipsController, which is cancelled on dismiss.
 */
public class TipsDialog extends Dialog implements DialogInterface.OnDismissListener {

  /**
   * These are assigned only in the constructor, and onCreate reads them to build the controller.
   */
  private String                userId;
  private String        appId, appSecret;
  private Feedback.DialogOptions         options;
  private FeedbackLifecycleFragment lifecycleFragment;
  @Nullable
  private Feedback.Callback              listener;
  /**
   * Created in onCreate and cancelled when the dialog is dismissed.
   */
  private FeedbackTipsController      presenter;

  protected TipsDialog(
      @NonNull Context context,
      @NonNull String               userId,
      @NonNull String               appId,
      @NonNull String               appSecret,
      @NonNull Feedback.DialogOptions options,
      @NonNull FeedbackLifecycleFragment lifecycleFragment,
      @Nullable Feedback.Callback   listener
  ) {
    super(context, options.styleRes);
    this.options = options;
    this.userId = userId;
    this.appId = appId;
    this.appSecret = appSecret;
    this.lifecycleFragment = lifecycleFragment;
    this.listener = listener;
    // Cancel-on-outside-touch is not set here, so it stays at the dialog default.
    setOnDismissListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_tips_dialog);
    Window window = getWindow();
    // Without a window the method returns before the controller is created.
    if (window == null) return;
    boolean isTablet = Helper.isTablet(getContext());
    Margin  margin = !isTablet ? options.normalMargins : options.wideMargins;
    ViewGroup rootLayout = findViewById(R.id.feedback_root_layout);
    rootLayout.setPadding(
        Helper.dpToPx(getContext(), margin.left  ),
        Helper.dpToPx(getContext(), margin.top   ),
        Helper.dpToPx(getContext(), margin.right ),
        Helper.dpToPx(getContext(), margin.bottom)
    );
    // Phone example: 12dp margins give 12+290+12=314, which is below the 320 cap.
    int width = isTablet ? Math.min(380, (int) (margin.left + 350.0F + margin.right)) :
        Math.min(320, (int) (margin.left + 290.0F + margin.right));
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int orientation = getContext().getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      width = Math.min(420, (int) (margin.left + 400.0F + margin.right));
      // The height is fixed at 420dp only when the screen is taller than that. On a shorter screen
      // it stays WRAP_CONTENT, and no scroll view is requested.
      int realScreenHeight = Helper.getScreenHeight(window);
      int maxHeight = Helper.dpToPx(getContext(), 420);
      if (realScreenHeight > maxHeight) height = maxHeight;
    }
    presenter = new FeedbackTipsController(
        this, userId, appId, appSecret,
        lifecycleFragment, options, listener
    );
    // The dp width is converted to pixels here. The height is already in pixels or is
    // WRAP_CONTENT.
    window.setLayout(Helper.dpToPx(getContext(), width), height);
    window.setBackgroundDrawable(null);
    // In debug mode an outline view is shown to reveal the layout bounds.
    if (options.debugMode) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Stops the controller's work once the dialog closes.
    presenter.cancel();
  }

}
