/*
 * A button that keeps its own checked flag and exposes it to drawables as the platform checked
 * state, so state-list backgrounds can style the checked look. While checked, the text turns
 * opaque white; unchecking restores the text colors that were read when the button was built.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class CheckedButton extends AppCompatButton {
    /**
     * The single extra state merged in when checked; its length is why onCreateDrawableState asks
     * for one spare slot.
     */
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};

    private boolean checked = false;
    /**
     * Read once in each constructor and restored on uncheck, so a color set later while unchecked
     * is replaced by these construction-time colors on the next uncheck.
     */
    private ColorStateList uncheckedTextColors;

    public CheckedButton(@NonNull Context context) {
        super(context);
        uncheckedTextColors = getTextColors();
    }

    public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Captures the text colors from XML before any check toggles them.
        uncheckedTextColors = getTextColors();
    }

    public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uncheckedTextColors = getTextColors();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked;
        // without it the merge would run past the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        // Returning on no change skips a needless drawable refresh and keeps the current text
        // color untouched.
        if (checked == this.checked) return;
        this.checked = checked;
        // Makes the view rebuild its drawable state through onCreateDrawableState, so the
        // background sees the new flag.
        refreshDrawableState();

        if (checked) {
            setTextColor(0xffffffff);
        } else {
            setTextColor(uncheckedTextColors);
        }
    }
}
