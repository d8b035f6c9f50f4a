/*
 * A text view that can draw a filled dot over its top-right corner, after the text so the dot
 * stays on top. Setting color, showDot or radioWeight updates the state and requests a redraw.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.view.ViewCompat

class TextRedDotView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : TextView(context, attr, defStyle) {

    private val paint = Paint()

    private fun initPaint(context: Context) {
        paint.isAntiAlias = true
        paint.color = color
    }

    var color: Int = Color.parseColor("#FFCA00")
        set(value) {
            field = value
            paint.color = value
            ViewCompat.postInvalidateOnAnimation(this@TextRedDotView)
        }

    var showDot: Boolean = false
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this@TextRedDotView)
        }

    /**
     * Dot radius as a fraction of the height; at the default 0.2 and a height of 50 the radius is
     * 10, with the dot touching the top and right edges.
     */
    var radioWeight: Float = 0.2f
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(this@TextRedDotView)
        }

    init {
        initPaint(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height * radioWeight
        if (showDot) canvas.drawCircle(width - radius, radius, radius, paint)
    }

}
