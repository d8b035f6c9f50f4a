/*
 * An image view that shows a rounded text badge to the right of its image and widens itself to fit
 * the badge. onLayout records the first laid-out size in viewWidth and viewHeight. From then on,
 * onMeasure uses that base size plus the badge width and ignores the parent's measure specs.
 * Setting text posts applyText, which measures the new badge, animates its right edge from the old
 * width to the new one, and resizes the view. The colour setters only trigger a redraw.
 */
package com.ixtafen.order.poly360.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat

import kotlin.math.max

class ImageTipView : AppCompatImageView {

    private val textPaint = Paint()
    private var viewWidth = 0
    private var viewHeight = 0
    private val textRect = RectF()
    /**
     * The default is a single space rather than an empty string, so a badge is drawn even before
     * text is set, because onDraw skips only empty text.
     */
    var text: String = " "
        set(value) {
            field = value
            // Measuring depends on height, viewWidth and viewHeight, which stay zero until the
            // view has been laid out.
            post { applyText(value) }
        }
    var textBgColor = Color.parseColor("#ffde00")
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }
    var textColor = Color.BLACK
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint(context)
    }

    private fun applyText(value: String) {
        val textRect = measureTextRect(value)
        // Takes the new left, top and bottom but keeps the current right edge, so the animation
        // starts from the badge's old width.
        this.textRect.set(textRect.left, textRect.top, this.textRect.right, textRect.bottom)
        // Each frame sets right = left + the animated width. For example, a badge growing from 50
        // to 80 moves its right edge from 124 to 154 when left is 74.
        val animator = TextAnimator(this.textRect.width(), textRect.width()) { this.textRect.right = this.textRect.left + it }
        animator.start()

        // layoutParams must be non-null, so the view has to be inside a parent. With a base width
        // of 100 and a badge 60 wide, the badge spans 74 to 134 and the view becomes 150 wide.
        layoutParams.width = (textRect.width() + viewWidth * 0.9f).toInt()
        setMeasuredDimension(layoutParams.width, viewHeight)
        requestLayout()
    }

    private fun initPaint(context: Context) {
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        scaleType = ImageView.ScaleType.FIT_START
    }

    protected fun measureTextRect(tip: String): RectF {
        // The text size is 30% of the current height, while the badge's height is 40% of the base
        // height, with its top at 0.
        textPaint.textSize = height * 0.3f
        val bounds = Rect()
        textPaint.getTextBounds(tip, 0, tip.length, bounds)
        // The badge is at least half the base width wide, even for very short text.
        val textWidth = max(viewWidth * 0.5f, bounds.width().toFloat())
        val textHeight = viewHeight * 0.4f
        val left = viewWidth * 0.74f
        val top = 0f
        val right = left + textWidth
        val bottom = top + textHeight
        return RectF(left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (text.isNotEmpty()) {
            textPaint.color = textBgColor
            // Using the full height as the corner radius makes the badge's short ends fully
            // rounded.
            canvas.drawRoundRect(textRect, textRect.height(), textRect.height(), textPaint)
            val metrics = textPaint.fontMetrics
            val top = metrics.top
            val bottom = metrics.bottom
            textPaint.color = textColor
            // fontMetrics.top is negative and bottom is positive. Subtracting their average from
            // centerY places the glyph box's middle on the badge's centre line.
            canvas.drawText(text, textRect.centerX(), textRect.centerY() - top / 2 - bottom / 2, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            if (width > 0 && height > 0) {
                // Only the first non-zero size is kept, so later widening from onMeasure never
                // changes the base size.
                if (viewWidth == 0 || viewHeight == 0) {
                    viewWidth = width
                    viewHeight = height
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Until a base size is known, measuring is left to the superclass. After that, the width
        // is the badge width plus 0.9 of the base width, and the height is the base height.
        if (viewWidth == 0 || viewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val textWidth = measureTextRect(text).width()
            setMeasuredDimension((textWidth + viewWidth * 0.9f).toInt(), viewHeight)
        }
    }

    /**
     * Animates a float from v1 to v2 over 380 ms, slowing towards the end. It passes each value to
     * functionEnd and then asks the view to redraw.
     */
    private inner class TextAnimator(v1: Float, v2: Float, functionEnd: (Float) -> Unit)
        : ValueAnimator() {
        init {
            setFloatValues(v1, v2)
            duration = 380
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Float
                functionEnd(value)
                ViewCompat.postInvalidateOnAnimation(this@ImageTipView)
            }
        }
    }
}
