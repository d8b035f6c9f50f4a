/*
 * Draws a filled dot in the top-right corner while showDot is true, with a radius of 0.3 of the
 * height. Setting color updates the paint and requests a redraw.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat

class RedDotView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attr, defStyle) {

    var showDot: Boolean = false

    private val paint = Paint()

    private fun initPaint(context: Context) {
        paint.isAntiAlias = true
        paint.color = color
    }

    var color: Int = Color.parseColor("#FFCA00")
        set(value) {
            field = value
            paint.color = value
            ViewCompat.postInvalidateOnAnimation(this)
        }

    init {
        initPaint(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centering the dot at (width − radius, radius) makes it touch the top and right edges; at
        // height 40 the radius is 12.
        val radius = height * 0.3f
        if (showDot) canvas.drawCircle(width - radius, radius, radius, paint)
    }

}
