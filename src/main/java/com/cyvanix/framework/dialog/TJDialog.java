package com.cyvanix.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyvanix.framework.R;
import com.cyvanix.framework.listener.OnTJDialogListener;

/**
 * Full-window dialog built from a layout. The continue (fw_dialog_win_bt_continue), close
 * (fw_dialog_win_bt_close) and cancel (fw_dialog_win_bt_cancel) buttons and the ids from
 * onInitClick are wired to onClick. After a click the listener's onTJClick runs; unless it returns
 * non-zero or setBtClickClose(false) was called, the dialog then closes. A tap on the layout's
 * root (outside the content) closes it while canOutsideClose is true.
 */
public abstract class TJDialog extends Dialog implements View.OnClickListener {
    protected final Handler baseHandler = new Handler(Looper.getMainLooper());
    protected boolean canOutsideClose = true;
    private boolean btClickClose = true;
    private OnTJDialogListener onTJDialogListener;

    public TJDialog(Context context, int layoutRes) {
        super(context);
        // Must come before setContentView, or the feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout_ attributes are dropped. The window is
        // sized to full instead.
        View baseView = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(baseView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full size with a clear background, so the root covers the screen and taps outside
            // the content land on it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Only taps that reach the root itself close the dialog. Clickable children consume their
        // own taps.
        baseView.setOnClickListener(v -> {
            if (canOutsideClose) dismiss();
        });
        // Runs inside this constructor, before the subclass's field initializers, so onInitView
        // and onInitClick must not rely on those fields.
        onInitView(baseView);
        listen(R.id.fw_dialog_win_bt_continue);
        listen(R.id.fw_dialog_win_bt_close);
        listen(R.id.fw_dialog_win_bt_cancel);
        int[] ids = onInitClick();
        if (ids != null) {
            for (int id : ids) listen(id);
        }
    }

    private void listen(int id) {
        View view = findViewById(id);
        // A button missing from the layout is skipped.
        if (view != null) view.setOnClickListener(this);
    }

    public abstract void onInitView(View baseView);

    /** Ids of further views whose clicks reach onClick, or null. */
    public abstract int[] onInitClick();

    @Override
    public void onClick(View v) {
        // The listener is asked before the button handlers run, so its result stands even if they
        // change state.
        int result = onTJDialogListener != null ? onTJDialogListener.onTJClick(v) : 0;
        if (v.getId() == R.id.fw_dialog_win_bt_continue) {
            onBtContinueClick(v);
        } else if (v.getId() == R.id.fw_dialog_win_bt_close || v.getId() == R.id.fw_dialog_win_bt_cancel) {
            onBtCloseClick(v);
        }
        // A non-zero result or setBtClickClose(false) keeps the dialog open. onBtCloseClick does
        // not close it by itself.
        if (btClickClose && result == 0) {
            dismiss();
        }
    }

    public void onBtContinueClick(View view) {
        if (onTJDialogListener != null) onTJDialogListener.onBtContinueClick(view);
    }

    public void onBtCloseClick(View view) {
    }

    /** Whether a click on the dialog's buttons closes it (default true). */
    public void setBtClickClose(boolean btClickClose) {
        this.btClickClose = btClickClose;
    }

    public void setOnTJDialogListener(OnTJDialogListener listener) {
        this.onTJDialogListener = listener;
    }

    /** Shows the title in the layout's fw_dialog_win_title when it has one. */
    @Override
    public void setTitle(int titleId) {
        TextView title = findViewById(R.id.fw_dialog_win_title);
        if (title != null) {
            title.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    /** Closes the dialog and drops its pending posts, for the owner's onDestroy. */
    public void destroy() {
        // Removes pending posts first so none run against a dismissed dialog.
        baseHandler.removeCallbacksAndMessages(null);
        if (isShowing()) dismiss();
    }
}
