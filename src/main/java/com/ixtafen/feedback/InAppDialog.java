/*
 * Dialog for a secondary step of an open feedback page. It receives the FeedbackPageController as
 * its session and wraps it in a FeedbackDialogController created in onCreate. The window is sized
 * with the same phone, tablet and landscape width formula as the other feedback dialogs, with
 * height always WRAP_CONTENT. Dismissal is reported to the controller.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback.DialogOptions;
import com.ixtafen.feedback.internal.FeedbackDialogController;
import com.ixtafen.feedback.internal.FeedbackPageController;
import com.ixtafen.feedback.internal.Helper;

public class InAppDialog extends Dialog implements DialogInterface.OnDismissListener {

  private final FeedbackPageController session;
  private final DialogOptions options;
  private FeedbackDialogController presenter;

  public InAppDialog(
      @NonNull Context context,
      @NonNull FeedbackPageController session,
      @NonNull DialogOptions options
  ) {
    super(context, options.styleRes);
    this.session = session;
    this.options = options;
    setCanceledOnTouchOutside(false);
    setOnDismissListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_in_app_dialog);
    // The controller is built before the window check, so onDismiss has a controller even when no
    // window exists.
    presenter = new FeedbackDialogController(this, session);
    Window window = getWindow();
    if (window == null) return;
    boolean isTablet = Helper.isTablet(getContext());
    // Tablets take the wide margins and phones the normal ones.
    Margin margin = isTablet ? options.wideMargins : options.normalMargins;
    ViewGroup rootLayout = findViewById(R.id.feedback_root_layout);
    rootLayout.setPadding(
        Helper.dpToPx(getContext(), margin.left  ),
        Helper.dpToPx(getContext(), margin.top   ),
        Helper.dpToPx(getContext(), margin.right ),
        Helper.dpToPx(getContext(), margin.bottom)
    );
    ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
    // Forces the root to wrap its content, so the dialog grows only as tall as the content.
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    rootLayout.setLayoutParams(params);
    // Phone example: 16dp margins give 16+290+16=322, capped to 320dp. Tablets add 350 and cap at
    // 380.
    int width = isTablet ? Math.min(380, (int) (margin.left + 350.0F + margin.right)) :
        Math.min(320, (int) (margin.left + 290.0F + margin.right));
    int orientation = getContext().getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape uses 400dp plus margins, capped at 420, with no height limit here.
      width = Math.min(420, (int) (margin.left + 400.0F + margin.right));
    }
    // Turned into pixels only after the dp caps are applied.
    width = Helper.dpToPx(getContext(), width);
    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setBackgroundDrawable(null);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Lets the controller react to the dialog closing.
    presenter.onDismiss();
  }

}
