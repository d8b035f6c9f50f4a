/*
 * Prompt shown when an earlier feedback request is still pending, with two buttons. Clicking
 * feedback_recreate first resets FeedbackStateHolder, while clicking feedback_import keeps the
 * state. Either way the dialog dismisses itself and then runs the supplied listener, which
 * Feedback uses to reopen the form. Its width follows the phone and tablet formula and ignores
 * orientation.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackStateHolder;
import com.ixtafen.feedback.internal.Helper;

public final class RecoveryDialog extends Dialog implements View.OnClickListener {

  /**
   * Runs after the dialog dismisses itself, and receives the clicked button.
   */
  private final View.OnClickListener clickListener;
  private final Feedback.DialogOptions options;

  public RecoveryDialog(
      @NonNull Context context,
      @NonNull Feedback.DialogOptions options,
      @NonNull View.OnClickListener clickListener
  ) {
    super(context, options.styleRes);
    this.options = options;
    this.clickListener = clickListener;
    // Outside taps do not close the prompt, so the user must pick one of the two buttons.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.feedback_recreate) {
      // Clears the pending state before the listener runs, so the form it opens starts without a
      // pending request.
      FeedbackStateHolder.getInstance().reset();
    }
    // Dismisses first, so the form opened by the listener is not stacked on this prompt.
    dismiss();
    clickListener.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_recovery_dialog);
    boolean isTablet = Helper.isTablet(getContext());
    Margin  margin = !isTablet ? options.normalMargins : options.wideMargins;
    ViewGroup rootLayout = findViewById(R.id.feedback_root_layout);
    rootLayout.setPadding(
        Helper.dpToPx(getContext(), margin.left  ),
        Helper.dpToPx(getContext(), margin.top   ),
        Helper.dpToPx(getContext(), margin.right ),
        Helper.dpToPx(getContext(), margin.bottom)
    );
    // Both buttons route to this dialog's onClick, which tells them apart by id.
    findViewById(R.id.feedback_recreate).setOnClickListener(this);
    findViewById(R.id.feedback_import).setOnClickListener(this);

    Window window = getWindow();
    if (window == null) return;
    // Example: a tablet with 20dp margins gives 20+350+20=390, capped to 380dp.
    int width = isTablet ? Math.min(380, (int) (margin.left + 350.0F + margin.right)) :
        Math.min(320, (int) (margin.left + 290.0F + margin.right));
    width = Helper.dpToPx(getContext(), width);
    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setBackgroundDrawable(null);
    if (options.debugMode) {
      View debugView = findViewById(R.id.feedback_debug_view);
      debugView.setBackgroundResource(R.drawable.feedabck_debug_border);
      debugView.setVisibility(View.VISIBLE);
    }
  }

}
