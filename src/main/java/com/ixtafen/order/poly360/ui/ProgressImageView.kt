/*
 * Shows a placeholder icon inside a ring that fills clockwise, then switches to the view's own
 * image once the fill is complete. animateProgress runs a 0-to-1 animation after the given delay
 * plus 380 ms, storing each value in progress and requesting a redraw. When the animation ends,
 * the caller's function runs. onDraw draws the icon or image, then a full ring, then an arc from
 * the top sweeping 360 × progress degrees.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import com.ixtafen.love.poly.cn.R
import com.makeramen.roundedimageview.RoundedImageView
import com.cyvanix.framework.listener.TJAnimatorListener
import com.cyvanix.framework.utils.Tools

class ProgressImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : RoundedImageView(context, attributeSet, defStyle) {

    /**
     * Only exactly 1f shows the image and the white arc; any other value, including the starting
     * 0, shows the stretched icon.
     */
    private var progress: Float = 0f

    private val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_search_user)

    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = if (isInEditMode) 3f else Tools.dpToPx(2f)
        paint.style = Paint.Style.STROKE
    }

    private val arcRect = RectF()
    private val srcRect = Rect()

    override fun onDraw(canvas: Canvas) {
        when (progress) {
            1f -> super.onDraw(canvas)
            else -> {
                srcRect.set(0, 0, icon.width, icon.height)
                arcRect.set(0f, 0f, width.toFloat(), height.toFloat())
                canvas.drawBitmap(icon, srcRect, arcRect, null)
            }
        }
        paint.color = Color.parseColor("#0E0721")
        // The radius is inset by half the stroke, so the ring's outer edge touches the view bounds
        // instead of being clipped.
        canvas.drawCircle(width / 2f, height / 2f, width / 2f - paint.strokeWidth / 2f, paint)
        val half = paint.strokeWidth / 2f
        // arcRect is reused: above it was the icon's destination, and here it is inset by half the
        // stroke for the same reason as the ring.
        arcRect.set(half, half, width - half, height - half)
        if (progress == 1F) {
            paint.color = Color.WHITE
        } else {
            paint.color = Color.parseColor("#FF0085")
        }
        // A start angle of -90 begins the arc at the top; at progress 0.25 it sweeps 90 degrees,
        // ending at the right.
        canvas.drawArc(arcRect, -90f, 360f * progress, false, paint)
    }

    /**
     * function runs from onAnimationEnd, which Android also calls when the animator is cancelled.
     */
    fun animateProgress(delay: Long, duration: Long, function: () -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            this.startDelay = delay + 380
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                ViewCompat.postInvalidateOnAnimation(this@ProgressImageView)
            }
            addListener(EndListener(function))
        }.start()
    }

    private class EndListener(private val function: () -> Unit) : TJAnimatorListener() {

        override fun onAnimationEnd(animation: Animator) {
            function()
        }

    }

}
