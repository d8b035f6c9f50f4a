/*
 * Draws a disc filled with a gradient, with a map bitmap scrolling sideways inside it and a white
 * ring on top, like a turning globe. startRotation drives a repeating 15-second linear animator
 * from 0 to 1 into progress, and each update asks for a redraw. onDraw turns progress into a
 * horizontal offset of the map. The animator starts when the view is attached and is cancelled
 * when it is detached.
 */
package com.ixtafen.order.poly360.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.utils.Tools

class EarthRotateView : AppCompatImageView {

    /**
     * Decoded once per view instance. Its width and height fix the aspect ratio of the scrolled
     * strip.
     */
    private val earthBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pk_map)
    /**
     * SRC_IN keeps bitmap pixels only where the white disc was drawn in the same layer, so the map
     * is clipped to a circle.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val maskPaint = Paint()
    private val shaderPaint = Paint()
    private val strokePaint = Paint()
    private val srcRect = Rect()
    private val dstRect = RectF()
    /**
     * The fraction of one scaled bitmap width that the map has scrolled left, from 0 to 1. It is
     * written by updateProgress.
     */
    private var progress = 0f
    /**
     * Built on the first draw from the size at that time, then reused. A later size change keeps
     * the old gradient.
     */
    private var shader: LinearGradient? = null
    private val rotateAnimator = ValueAnimator.ofFloat(0f, 1f)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        maskPaint.style = Paint.Style.FILL
        maskPaint.isAntiAlias = true
        maskPaint.color = Color.WHITE
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE
        shaderPaint.isAntiAlias = true
    }

    private fun updateProgress(view: EarthRotateView, animator: ValueAnimator) {
        view.progress = animator.animatedValue as Float
        ViewCompat.postInvalidateOnAnimation(view)
    }

    fun startRotation() {
        // Stops any run in progress before the settings change and the animator restarts.
        rotateAnimator.cancel()
        rotateAnimator.duration = 15000
        rotateAnimator.interpolator = LinearInterpolator()
        rotateAnimator.addUpdateListener { updateProgress(this, it) }
        // The animator repeats forever and jumps from 1 back to 0. At progress 1 the second copy
        // sits where the first copy sits at 0, so the jump does not show.
        rotateAnimator.repeatCount = ValueAnimator.INFINITE
        rotateAnimator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startRotation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotateAnimator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        dstRect.set(0f, 0f, width.toFloat(), height.toFloat())

        // The disc's diameter is 70% of the width, centred on both axes. For example, a 200x300
        // view gives maskSize 140, offX 30 and offY 80.
        val maskSize = width * 0.7f
        val offY = (height - maskSize) / 2f
        val offX = (width - maskSize) / 2f

        // dstHeight equals maskSize, so the map fills the disc vertically, and dstWidth keeps the
        // bitmap's aspect ratio. With maskSize 140 and a 2:1 bitmap, dstWidth is 280, and at
        // progress 0.5 dstX is 30 - 140 = -110.
        val dstHeight = height - offY * 2
        val dstWidth = dstHeight * earthBitmap.width / earthBitmap.height
        val dstX = offX - dstWidth * progress

        // The gradient runs from the bottom-left corner of the disc's square to its top-right
        // corner.
        if (shader == null) shader = LinearGradient(
            offX,
            height - offY,
            width - offX,
            offY,
            Color.parseColor("#195FFF"),
            Color.parseColor("#3CFFE4"),
            Shader.TileMode.CLAMP
        )
        shaderPaint.shader = shader

        // The gradient disc is drawn outside the layer, so it shows through wherever the clipped
        // bitmap is transparent.
        canvas.drawCircle(width / 2f, height / 2f, maskSize / 2f, shaderPaint)

        // The offscreen layer keeps the SRC_IN blend limited to the white mask, so it does not
        // blend with the gradient disc underneath.
        val saveCount = canvas.saveLayer(dstRect, null, Canvas.ALL_SAVE_FLAG)
        // The xfermode is cleared because maskPaint still carries SRC_IN from the previous frame,
        // and the mask itself must be drawn normally.
        maskPaint.xfermode = null
        canvas.drawCircle(width / 2f, height / 2f, maskSize / 2f, maskPaint)
        maskPaint.xfermode = xfermode
        srcRect.set(0, 0, earthBitmap.width, earthBitmap.height)

        dstRect.set(dstX, offY, dstX + dstWidth, height - offY)
        canvas.drawBitmap(earthBitmap, srcRect, dstRect, maskPaint)

        // The second copy starts where the first one ends, so the disc stays covered while the
        // first copy scrolls out to the left.
        dstRect.set(dstX + dstWidth, offY, dstX + dstWidth * 2, height - offY)
        canvas.drawBitmap(earthBitmap, srcRect, dstRect, maskPaint)
        canvas.restoreToCount(saveCount)

        // In the layout editor the ring is 0.5% of the height wide. Otherwise it is 1 dp, from
        // Tools.dpToPx.
        strokePaint.strokeWidth = if (isInEditMode) height * 0.005f else Tools.dpToPx(1f)
        canvas.drawCircle(width / 2f, height / 2f, maskSize / 2f, strokePaint)
    }
}
