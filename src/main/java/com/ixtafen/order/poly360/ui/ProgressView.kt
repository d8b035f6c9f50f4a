/*
 * Draws a pill-shaped horizontal bar: a black track, a gradient fill across the progress fraction
 * of the width, and a white outline. They are drawn in that order so the outline stays on top.
 * Setting progress requests a redraw. The gradient is created on the first draw from the size at
 * that time.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import com.cyvanix.framework.utils.Tools

class ProgressView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attr, defStyle) {

    private val strokePaint: Paint = Paint()
    private val progressPaint = Paint()
    private val trackPaint = Paint()

    /**
     * Built once, at the first onDraw, and never rebuilt, so its colors stay spread across the
     * width the view had then.
     */
    private var gradient: LinearGradient? = null

    init {
        strokePaint.isAntiAlias = true
        strokePaint.color = Color.WHITE
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = if (isInEditMode) 1.5f else Tools.dpToPx(1f)

        progressPaint.isAntiAlias = true
        trackPaint.isAntiAlias = true
    }

    /**
     * Fraction of the width to fill; at width 200 and progress 0.4, the fill's right edge is 80
     * minus half the stroke.
     */
    var progress: Float = 0.4f
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (gradient == null) {
            gradient = LinearGradient(0f, height / 2f,
                    width.toFloat(), height / 2f,
                    Color.parseColor("#5D00FF"),
                    Color.parseColor("#00FFBE"),
                    Shader.TileMode.CLAMP)
        }

        progressPaint.shader = gradient

        val half = strokePaint.strokeWidth / 2f
        rect.set(half, half, width - half, height - half)
        trackPaint.color = Color.BLACK
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rect,
                (height / 2f), (height / 2f),
                trackPaint)

        // The fill uses the same top, left and bottom inset as the track, so it lines up under the
        // outline.
        rect.set(half, half, width * progress - half, height - half)
        canvas.drawRoundRect(rect,
                (height / 2f), (height / 2f),
                progressPaint)

        // The outline is drawn last, over the fill, on the full inset rectangle.
        rect.set(half, half, width - half, height - half)
        canvas.drawRoundRect(rect,
                (height / 2f), (height / 2f),
                strokePaint)
    }

}
