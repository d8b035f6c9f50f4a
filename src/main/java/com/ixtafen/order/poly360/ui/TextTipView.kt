/*
 * A text view that draws a rounded label holding tjText to the right of its own text and widens
 * itself to fit the label. Setting tjText posts a task that measures the label, animates the
 * background's right edge to the new width and sets the layout width. onMeasure reuses the same
 * measurement once onLayout has recorded the first laid-out size. onDraw fills the label
 * background and centers tjText inside it.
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
import android.widget.TextView
import androidx.core.view.ViewCompat

class TextTipView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0)
    : TextView(context, attr, defStyle) {

    private val paint = Paint()
    var textBgColor: Int = Color.parseColor("#ffffff")
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this@TextTipView)
        }

    var tjText: String = " "
        get() = field
        set(value) {
            field = value
            // Runs later on the UI thread, so the sizes it reads come from whatever layout has
            // happened by then.
            post {
                val rect = measureTip(value)
                // Only the right edge is kept from the old rectangle, so WidthAnimator grows or
                // shrinks the label from its current width to the new one.
                bgRect.set(rect.left, rect.top, bgRect.right, rect.bottom)
                WidthAnimator(bgRect.width(), rect.width()) {
                    bgRect.set(bgRect.left, bgRect.top, bgRect.left + it, bgRect.bottom)
                }.start()

                // The width is 0.9 of the base width plus the label width; viewWidth 100 with a
                // 60-wide label gives 150.
                layoutParams.width = (viewWidth * 0.9f + rect.width()).toInt()
                setMeasuredDimension(layoutParams.width, viewHeight)
                requestLayout()
            }
        }

    private val bgRect = RectF()

    private fun initPaint(context: Context) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * The first laid-out size is recorded once by onLayout and then serves as the fixed base for
     * all later measuring.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    init {
        initPaint(context)
    }

    protected fun measureTip(tip: String): RectF {
        // The text size follows the current height rather than viewHeight. The same paint draws
        // the text in onDraw, so the text is drawn at the size set here.
        paint.textSize = height * 0.3f
        val rect = Rect()
        paint.getTextBounds(tip, 0, tip.length, rect)
        // The label is at least half the base width. With viewWidth 100 and text 30 wide, it is 50
        // wide, starts at x 74, and is 0.4·viewHeight tall.
        val textWidth = Math.max(viewWidth * 0.5f, rect.width().toFloat())
        val textHeight = viewHeight * 0.4f
        val left = viewWidth * 0.74f
        return RectF(left, 0f, left + textWidth, 0f + textHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (tjText.isNotEmpty()) {
            paint.color = textBgColor
            canvas.drawRoundRect(bgRect, bgRect.height(), bgRect.height(), paint)
            val fontMetric = paint.fontMetrics
            val topMetrics = fontMetric.top
            val bottomMetrics = fontMetric.bottom
            paint.color = Color.BLACK
            // Subtracting the average of the top and bottom metrics puts the text's vertical
            // middle at the label's center; Align.CENTER centers it horizontally on x.
            canvas.drawText(tjText, bgRect.centerX(), bgRect.centerY() - topMetrics / 2 - bottomMetrics / 2, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the first changed layout with a non-zero size is recorded, so viewWidth and
        // viewHeight stay fixed afterwards.
        if (changed && width > 0 && height > 0 && (viewWidth == 0 || viewHeight == 0)) {
            viewWidth = width
            viewHeight = height
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (viewWidth != 0 && viewHeight != 0) {
            // Once the base size is known, the specs are ignored: the width is 0.9 of the base
            // plus the label width, and the height stays at the base.
            setMeasuredDimension((viewWidth * 0.9f + measureTip(tjText).width()).toInt(), viewHeight)
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Feeds values from start to end over 380 ms to functionEnd and redraws each frame; the tjText
     * setter uses it to move the label's right edge.
     */
    private inner class WidthAnimator(
        start: Float,
        end: Float,
        private val functionEnd: (value: Float) -> Unit
    )
        : ValueAnimator() {

        init {
            setFloatValues(start, end)
            duration = 380
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                functionEnd(it.animatedValue as Float)
                ViewCompat.postInvalidateOnAnimation(this@TextTipView)
            }
        }

    }

}
