/*
 * Draws a three-step progress bar: a circle with a label at the left edge, the center and the
 * right edge, joined by two horizontal connector lines. currentState decides each step's look. The
 * matching step is a larger outlined ring with bigger text, lower steps are filled circles with a
 * white check, and higher steps are pale dots. The three paints are shared, so each drawing step
 * sets the color and size it uses just before drawing; the connectors get their stroke width from
 * drawConnectors. Sizes are derived from screen density, and colors can be overridden by the
 * FeedbackStyle attributes.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FeedbackIndicator extends View {

    /** The three steps: general, select, submit. */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Styles are fixed once in initPaintStyles; colors, widths and text sizes are reassigned by
     * every draw helper.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set at the start of onDraw and read by drawConnectors for the line height and the middle x,
     * so the connectors must be drawn after it is set.
     */
    private final PointF center = new PointF();
    /**
     * Built in a local box whose side equals radius; drawCompletedOption shifts it onto the circle
     * before stroking.
     */
    private final Path checkPath = new Path();

    /**
     * Indexed by step number 0 to 2, in left-to-right order.
     */
    private String[] optionLabels;
    private float radius;
    private float leftMargin;
    private float rightMargin;
    private float textSize;

    private float lineStrokeWidth;
    private float checkStrokeWidth;

    private int primaryColor = 0xFF3F79FF;
    private int darkColor = 0xFF3532D3;
    private int secondaryColor = 0xFFEEEEFD;
    private int textSecondaryColor = 0xFF8789A8;
    private int textHintColor = 0xFFB8BBD1;

    /**
     * The state is compared numerically, so every step below it is drawn completed and every step
     * above it pending.
     */
    private int currentState = 1;

    public FeedbackIndicator(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @FeedbackIndicator.State
    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(@FeedbackIndicator.State int state) {
        this.currentState = state;
        // Only schedules a redraw; all the visual changes follow from onDraw reading currentState.
        postInvalidateOnAnimation();
    }

    private void drawOption(Canvas canvas, float centerX, float centerY, String label, @FeedbackIndicator.State int state) {
        boolean isActive = state == currentState;
        if (isActive) {
            drawActiveOption(canvas, centerX, centerY, label);
        } else if (state < currentState) {
            drawCompletedOption(canvas, centerX, centerY, label);
        } else {
            drawPendingOption(canvas, centerX, centerY, label);
        }
    }

    /**
     * The ring is 0.54 × radius with a stroke 1.3× wider, and the label is 1.2× larger and placed
     * lower. With radius 28 and text 18, the baseline is centerY + 33.6 + 9.
     */
    private void drawActiveOption(Canvas canvas, float centerX, float centerY, String label) {
        linePaint.setColor(primaryColor);
        linePaint.setStrokeWidth(lineStrokeWidth * 1.3f);
        textPaint.setColor(textSecondaryColor);
        textPaint.setTextSize(textSize * 1.2f);
        canvas.drawCircle(centerX, centerY, radius * 0.54f, linePaint);
        canvas.drawText(label, centerX, centerY + radius * 1.2f + (textSize * 0.5f), textPaint);
    }

    private void drawConnectorLine(Canvas canvas, boolean active, float startX, float endX) {
        final int color = active ? darkColor : secondaryColor;
        linePaint.setColor(color);
        canvas.drawLine(startX, center.y, endX, center.y, linePaint);
    }

    /**
     * The line ends pull back from each circle by an amount that depends on which step is active,
     * leaving a gap around the larger active ring. With density 2 (radius 28, margin 48), the left
     * line starts at 62 (the first circle's center) unless step 0 is active, when it starts at 76.
     */
    private void drawConnectors(Canvas canvas) {
        linePaint.setStrokeWidth(lineStrokeWidth);

        // A connector turns dark once the step to its right has been reached: the left line from
        // step 1 onward, and the right line only at step 2.
        final boolean leftActive = currentState > 0;
        float startX = leftMargin + radius * (currentState == 0 ? 1f : 0.5f);
        float endX = center.x - radius * (currentState == 1 ? 0.6f : 0.35f);
        drawConnectorLine(canvas, leftActive, startX, endX);

        final boolean rightActive = currentState > 1;
        startX = center.x + radius * (currentState == 1 ? 0.6f : 0.35f);
        // Mirrors the left line, measured in from the view's right edge and rightMargin.
        endX = getWidth() - radius * (currentState == 2 ? 1f : 0.5f) - rightMargin;
        drawConnectorLine(canvas, rightActive, startX, endX);
    }

    private void drawPendingOption(Canvas canvas, float centerX, float centerY, String label) {
        fillPaint.setColor(secondaryColor);
        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);
        canvas.drawCircle(centerX, centerY, radius / 2f, fillPaint);
        canvas.drawText(label, centerX, centerY + radius + (textSize * 0.5f), textPaint);
    }

    private void drawCompletedOption(Canvas canvas, float centerX, float centerY, String label) {
        fillPaint.setColor(primaryColor);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(checkStrokeWidth);
        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);
        canvas.drawCircle(centerX, centerY, radius / 2f, fillPaint);
        canvas.save();
        // Moves the check box's origin to the top-left corner of the circle's bounding square,
        // whose side is also radius.
        canvas.translate(centerX - radius / 2f, centerY - radius / 2f);
        canvas.drawPath(checkPath, linePaint);
        canvas.restore();
        canvas.drawText(label, centerX, centerY + radius + (textSize * 0.5f), textPaint);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The values are in dp, converted to pixels; at density 2 the radius is 28, the margins 48
        // and the text 18.
        final float density = context.getResources().getDisplayMetrics().density;
        lineStrokeWidth = 3 * density;
        checkStrokeWidth = 2.5f * density;

        radius = 14 * density;
        leftMargin = rightMargin = 24 * density;
        textSize = 9 * density;

        final Resources resources = context.getResources();
        optionLabels = new String[]{
                resources.getString(R.string.feedback_option_general),
                resources.getString(R.string.feedback_option_select),
                resources.getString(R.string.feedback_option_submit),
        };

        loadStyleColors(context, attrs);
        initPaintStyles();
        initCheckPath();
    }

    private void initCheckPath() {
        // half is the circle's center inside the box. The check runs (0.25r, 0.5r) → (0.4r,
        // 0.675r) → (0.75r, 0.4r); with r = 28 that is (7,14) → (11.2,18.9) → (21,11.2).
        final PointF half = new PointF(radius / 2f, radius / 2f);
        checkPath.moveTo(half.x * 0.5f, half.y);
        checkPath.lineTo(half.x * 0.8f, half.y * 1.35f);
        checkPath.lineTo(half.x * 1.5f, half.y * 0.8f);
    }

    private void initPaintStyles() {
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void loadStyleColors(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Views built in code have no attributes and keep the default colors.
        if (attrs == null) return;
        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FeedbackStyle);
        primaryColor = arr.getColor(R.styleable.FeedbackStyle_feedbackPrimaryColor, primaryColor);
        secondaryColor = arr.getColor(R.styleable.FeedbackStyle_feedbackSecondaryColor, secondaryColor);
        darkColor = arr.getColor(R.styleable.FeedbackStyle_feedbackDarkColor, darkColor);
        textSecondaryColor = arr.getColor(R.styleable.FeedbackStyle_feedbackTextSecondaryColor, textSecondaryColor);
        textHintColor = arr.getColor(R.styleable.FeedbackStyle_feedbackTextHintColor, textHintColor);
        arr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();
        center.set(width / 2f, height / 2f);

        // Connectors are drawn first so the circles painted after them cover the line ends.
        drawConnectors(canvas);

        // The circle's radius is r/2, so its left edge sits exactly at leftMargin; the third
        // circle mirrors this on the right.
        float currentX = radius / 2f + leftMargin;
        drawOption(canvas, currentX, center.y, optionLabels[0], 0);

        drawOption(canvas, center.x, center.y, optionLabels[1], 1);

        currentX = width - radius / 2f - rightMargin;
        drawOption(canvas, currentX, center.y, optionLabels[2], 2);
    }

}
