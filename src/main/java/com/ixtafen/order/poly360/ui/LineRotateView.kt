/*
 * Draws two white rings tilted in 3D, one rotating about the X axis and one about the Y axis.
 * During playback they turn from 0 to 180 degrees while fading in and then out. playAnimation
 * resets the animator's values and listeners and starts it. On each frame, updateAnimation writes
 * rotation and alpha and asks for a redraw, and onDraw reads both values. The animating flag is
 * set when playback starts and cleared in onAnimationEnd.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

import com.ixtafen.order.poly360.listener.TJAnimatorListener

class LineRotateView : View {

    private val camera = Camera()
    private val matrix = Matrix()
    private val paint = Paint()
    /**
     * The tilt in degrees, from 0 to 180 during playback.
     */
    private var rotation = 0f
    private lateinit var animator: ValueAnimator
    /**
     * The paint alpha, from 0 to 255. It starts at 0, so the rings are invisible until
     * playAnimation runs.
     */
    private var alpha = 0
    private var animating = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.strokeWidth = 5f
        animator = ValueAnimator()
    }

    private fun drawRotatedCircle(canvas: Canvas, offsetY: Float, radius: Float, rotationX: Float, rotationY: Float) {
        paint.alpha = alpha

        val midX = width / 2f
        val midY = height / 2f
        matrix.reset()
        canvas.save()
        camera.save()
        // Sets where the virtual camera sits, which changes how strongly the tilt is
        // foreshortened.
        camera.setLocation(0f, 0f, 180f)
        camera.rotateX(rotationX)
        camera.rotateY(rotationY)
        camera.getMatrix(matrix)
        // Shifting to the origin before the camera transform and back afterwards makes the view
        // centre the pivot, rather than the top-left corner.
        matrix.preTranslate(-midX, -midY)
        matrix.postTranslate(midX, midY)
        canvas.setMatrix(matrix)
        canvas.translate(0f, offsetY)
        canvas.drawCircle(midX, midY, radius, paint)
        // Both the canvas and the camera are restored, so the second ring starts from an untouched
        // matrix and camera.
        canvas.restore()
        camera.restore()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()

        // The inner ring has 70% of the width as its diameter and tilts about X. The outer ring
        // has 80% of the width and tilts about Y.
        drawRotatedCircle(canvas, 0f, width * 0.7f / 2f, rotation, 0f)
        drawRotatedCircle(canvas, 0f, width * 0.8f / 2f, 0f, rotation)

        canvas.restore()
    }

    private fun updateAnimation(view: LineRotateView, valueAnimator: ValueAnimator) {
        val value: Float = valueAnimator.animatedValue as Float
        view.rotation = 180f * value
        view.alpha = 255
        // Alpha rises to 255 at the midpoint and then falls. For example, value 0.25 gives 127,
        // and value 0.75 also gives 127.
        if (valueAnimator.animatedFraction < 0.5f) {
            view.alpha = (value * 2 * 255).toInt()
        } else {
            view.alpha = ((1 - value) * 2 * 255).toInt()
        }
        ViewCompat.postInvalidateOnAnimation(view)
    }

    fun playAnimation() {
        // Cancelling and then removing all listeners means a repeated call restarts playback
        // without piling up duplicate listeners.
        animator.cancel()
        animator.setFloatValues(0f, 1f)
        animator.reverse()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.duration = 1580
        animator.addUpdateListener {
            updateAnimation(this, it)
        }
        animator.addListener(object : TJAnimatorListener {
            // Clears the flag when playback finishes. A cancel also reaches onAnimationEnd.
            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }
        })
        animator.start()
        animating = true
    }
}
