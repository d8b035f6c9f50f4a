/*
 * Draws a round status indicator in one of four modes. Loading is an endless spinning arc. Success
 * and failure trace a full circle and then a tick or a cross, stroke by stroke. The public show
 * and hide methods set the status and start animators. The animator listeners write 0..1 progress
 * fractions into fields and invalidate, and onDraw reads the status and those fractions to choose
 * what to stroke. Loading has no animator: each onDraw call moves the arc angles and posts the
 * next frame, so it keeps running only while the status stays Loading.
 */
package com.ixtafen.feedback.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

public class FeedbackAnimView extends View {

    public enum StatusEnum {
        Loading, LoadSuccess, LoadFailure, Stop
    }

    /**
     * Reused for every loading frame so onDraw allocates no rectangle.
     */
    private final RectF arcBounds = new RectF();

    private Path circlePath;
    private PathMeasure pathMeasure;
    /**
     * Receives the visible part of whichever path is being traced, cut out by pathMeasure.
     */
    private Path segmentPath;
    private Path successTickPath;
    private Path failureLine2Path;
    private Path failureLine1Path;
    /**
     * Animates circleProgress and is played first in both the success and the failure sets.
     */
    private ValueAnimator circleAnimator;

    /**
     * 圆环颜色
     */
    private int progressColor = 0XFF0000FF;
    private int successColor = 0XFF00FF00;
    private int failureColor = 0XFFFF0000;
    /**
     * 圆环宽度
     */
    private float strokeWidth = 6F;
    /**
     * 圆环半径
     */
    private float radius = 100F;
    private Paint paint;

    /**
     * Arc angles in degrees, measured clockwise from three o'clock, so -90 starts at the top.
     * arcBaseStart is the start angle where the current growing phase began, and arcSweep is the
     * arc's length.
     */
    private int arcStart = -90;
    private int arcBaseStart = -90;
    private int arcSweep = 120;
    /**
     * Extra canvas spin that grows by 4 degrees every loading frame, on top of the arc's own
     * movement.
     */
    private int rotation = 0;

    /**
     * Progress fractions from 0 to 1, written by the animator listeners and zeroed by resetPaths.
     */
    private float circleProgress;
    private float successTickProgress;
    private float failureLine1Progress;
    private float failureLine2Progress;

    /**
     * Null until a show method runs, and Stop after hide; onDraw strokes nothing for either value.
     */
    private StatusEnum status;

    public FeedbackAnimView(Context context) {
        this(context, null);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field values serve as defaults when an attribute is absent; recycle returns the
        // TypedArray once all values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedbackAnimView, defStyleAttr, 0);
        progressColor = a.getColor(R.styleable.FeedbackAnimView_feedback_progress_color, progressColor);
        successColor = a.getColor(R.styleable.FeedbackAnimView_feedback_success_color, successColor);
        failureColor = a.getColor(R.styleable.FeedbackAnimView_feedback_failure_color, failureColor);
        strokeWidth = a.getDimension(R.styleable.FeedbackAnimView_feedback_progress_width, strokeWidth);
        radius = a.getDimension(R.styleable.FeedbackAnimView_feedback_progress_radius, radius);
        a.recycle();

        // Must come after the attributes are read, because the paint takes progressColor and
        // strokeWidth from them.
        initPaint();
        initPaths();
        initCircleAnimator();
    }

    private void initCircleAnimator() {
        // No duration is set here; the AnimatorSet's setDuration(500) applies to every child, this
        // one included.
        circleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        circleAnimator.addUpdateListener(this::updateCircleProgress);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initPaths() {
        circlePath = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        successTickPath = new Path();
        failureLine2Path = new Path();
        failureLine1Path = new Path();
    }

    private void updateCircleProgress(ValueAnimator valueAnimator) {
        this.circleProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void updateFailureLine1Progress(ValueAnimator valueAnimator) {
        this.failureLine1Progress = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void updateFailureLine2Progress(ValueAnimator valueAnimator) {
        this.failureLine2Progress = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    private void updateTickProgress(ValueAnimator valueAnimator) {
        this.successTickProgress = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }

    /**
     * Zeroing the fractions makes the circle trace start from nothing, and the paths are cleared
     * because onDraw adds contours to them.
     */
    private void resetPaths() {
        this.successTickProgress = 0f;
        this.circleProgress = 0f;
        this.failureLine2Progress = 0f;
        this.failureLine1Progress = 0f;

        circlePath.reset();
        segmentPath.reset();
        failureLine2Path.reset();
        failureLine1Path.reset();
        successTickPath.reset();
    }

    private void startFailureAnimation() {
        ValueAnimator line1Animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        line1Animator.addUpdateListener(this::updateFailureLine1Progress);
        ValueAnimator line2Animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        line2Animator.addUpdateListener(this::updateFailureLine2Progress);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(line1Animator).after(circleAnimator).before(line2Animator);
        animatorSet.setDuration(500L);
        animatorSet.start();
    }

    private void startSuccessAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(this::updateTickProgress);

        AnimatorSet animatorSet = new AnimatorSet();
        // Runs the circle, then the tick, each for 500 ms, so about 1 s in total.
        animatorSet.play(animator).after(circleAnimator);
        animatorSet.setDuration(500L);
        animatorSet.start();
    }

    private void setStatus(StatusEnum status) {
        this.status = status;
    }

    public void showFailure() {
        resetPaths();
        setStatus(StatusEnum.LoadFailure);
        startFailureAnimation();
    }

    /**
     * Arc angles are not reset, so the arc resumes from where it stopped; the posted invalidate
     * starts the self-repeating frame loop in onDraw.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        setStatus(StatusEnum.Loading);
        postInvalidateOnAnimation();
    }


    /**
     * showSuccess and showFailure do not change visibility, so after hide the view stays invisible
     * until showLoading runs.
     */
    public void hide() {
        setStatus(StatusEnum.Stop);
        setVisibility(View.INVISIBLE);
    }

    public void showSuccess() {
        resetPaths();
        setStatus(StatusEnum.LoadSuccess);
        startSuccessAnimation();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All coordinates below are relative to the padded top-left corner.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The tick and cross are placed as fractions of this content width, applied to both x and
        // y.
        int retWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float center = getWidth() / 2f;
        if (status == StatusEnum.Loading) {
            paint.setColor(progressColor);
            //起点与基准重合时，圆弧先变长
            if (arcStart == arcBaseStart) {
                arcSweep += 6;
            }
            //固定圆弧最大最小值
            if (arcSweep < 300 && arcStart <= arcBaseStart) {
                //do nothing
            } else {
                arcStart += 6;
                if (arcSweep > 20) {
                    arcSweep -= 6;
                }
            }
            if (arcStart > arcBaseStart + 300) {
                arcBaseStart = arcStart %= 360;
                arcSweep = 20;
            }
            rotation += 4;
            canvas.rotate(rotation, center, center);
            // A square of side 2 × radius around the center, which is the oval drawArc follows.
            arcBounds.set(center - radius, center - radius, center + radius, center + radius);
            canvas.drawArc(arcBounds, arcStart, arcSweep, false, paint);
            // Schedules the next frame; the loop stops as soon as the status is no longer Loading.
            postInvalidateOnAnimation();
        } else if (status == StatusEnum.LoadSuccess) {
            paint.setColor(successColor);
            circlePath.addCircle(center, center, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            //截取一段path给segmentPath
            pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, segmentPath, true);
            canvas.drawPath(segmentPath, paint);
            // The tick begins only after the circle animator has delivered its end value of 1.0,
            // matching the set that plays the tick after the circle.
            if (circleProgress == 1.0f) {
                // The tick runs (3/8, 1/2) → (1/2, 3/5) → (2/3, 2/5) of the content width; with a
                // width of 200 that is (75,100) → (100,120) → (133.3,80).
                successTickPath.moveTo(retWidth / 8f * 3, retWidth / 2f);
                successTickPath.lineTo(retWidth / 2f, retWidth / 5f * 3);
                successTickPath.lineTo(retWidth / 3f * 2, retWidth / 5f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(successTickPath, false);
                //动态绘制, successTickProgress为当期进度的百分比
                pathMeasure.getSegment(0, pathMeasure.getLength() * successTickProgress, segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }
        } else if (status == StatusEnum.LoadFailure) {
            paint.setColor(failureColor);
            circlePath.addCircle(center, center, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            //截取一段path给segmentPath
            pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, segmentPath, true);
            canvas.drawPath(segmentPath, paint);
            if (circleProgress == 1.0f) {
                failureLine1Path.moveTo(retWidth / 3f * 2, retWidth / 3f);
                failureLine1Path.lineTo(retWidth / 3f, retWidth / 3f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(failureLine1Path, false);
                pathMeasure.getSegment(0, pathMeasure.getLength() * failureLine1Progress, segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }
            // The second stroke of the cross starts only once the first is complete.
            if (failureLine1Progress == 1.0f) {
                failureLine2Path.moveTo(retWidth / 3f, retWidth / 3f);
                failureLine2Path.lineTo(retWidth / 3f * 2, retWidth / 3f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(failureLine2Path, false);
                pathMeasure.getSegment(0, pathMeasure.getLength() * failureLine2Progress, segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // Measure Width
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else {
            //Be whatever you want
            width = (int) ((radius * 2) + strokeWidth + getPaddingLeft() + getPaddingRight());
        }
        // Measure Height
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else {
            //Be whatever you want
            height = (int) ((radius * 2) + strokeWidth + getPaddingTop() + getPaddingBottom());
        }
        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }
}
