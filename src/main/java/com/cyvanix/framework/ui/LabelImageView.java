/*
 * Draws the content description as centred white text on top of the image. onDraw lets the image
 * draw first, then lowers the text size one sp at a time until the wrapped layout fits the padded
 * box and no single word is wider than it, and then centres the layout vertically. The paint is
 * reused across draws, so its size stays at whatever the last draw chose.
 */
package com.cyvanix.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose image is a plain placeholder shape: it shows its content description as
 * its word, in white over the image, wrapped at spaces and shrunk from 14sp until it fits.
 */
public class LabelImageView extends AppCompatImageView {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a word or without room inside the padding.
        if (word == null || word.length() == 0 || w <= 0 || h <= 0) return;
        StaticLayout layout;
        float sp = 14;
        // sp is decremented after use, so sizes 14 down to 8 are tried; after 8sp is set, sp is 7
        // and the loop ends, drawing at 8sp even if it still overflows. Example: a fit at 12sp
        // exits with sp at 11. wordsFit catches a word wider than the box, which StaticLayout
        // would otherwise split across lines.
        do {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp--, getResources().getDisplayMetrics()));
            layout = new StaticLayout(word, paint, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        } while (sp >= 8 && (layout.getHeight() > h || !wordsFit(word, w)));
        canvas.save();
        // (h - layout height) / 2 centres the text; it turns negative when even 8sp overflows, so
        // the text spills evenly above and below.
        canvas.translate(getPaddingLeft(), getPaddingTop() + (h - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Splits on single spaces only and measures each part at the paint's current size.
     */
    private boolean wordsFit(CharSequence text, int width) {
        for (String part : text.toString().split(" ")) {
            if (paint.measureText(part) > width) return false;
        }
        return true;
    }
}
