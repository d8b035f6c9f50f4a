/*
 * Covers the view with a dark translucent layer, cuts a rounded opening into it and swallows every
 * touch. The opening comes from rectF. If that rectangle is empty at draw time, a default band is
 * filled in, and setting rectF schedules a redraw.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.view.ViewCompat

// 黑洞引导页
class TutorialBgView : View {
    private val paint: Paint = Paint()
    private val xfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
    private var holeRect: RectF = RectF()

    /**
     * The setter keeps the caller's RectF object itself, so the default written in onDraw goes
     * into that same object.
     */
    var rectF: RectF
        get() = holeRect
        set(rect) {
            holeRect = rect
            ViewCompat.postInvalidateOnAnimation(this)
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(
        context,
        attributeSet,
        style
    ) {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color= Color.WHITE
        }

    }


    override fun onDraw(canvas: Canvas) {
        if(holeRect.isEmpty){
            // The default opening spans the full width from 30% to 60% of the height; e.g. a 2000
            // px tall view gives top 600 and bottom 1200.
            holeRect.set(0f,height * 0.3f,width.toFloat(),height*0.6f)
        }

        // The offscreen layer lets SRC_OUT act only on the dim colour drawn here, and restore
        // composites the result onto the screen.
        canvas.saveLayer(null, null)
        canvas.drawColor(Color.parseColor("#dd000000"))
        paint.xfermode = xfermode
        // SRC_OUT weights the white fill by one minus the layer's alpha, so the heavy dim under
        // the rect is replaced by a far more transparent result; a corner radius equal to the full
        // height gives rounded ends.
        canvas.drawRoundRect(holeRect,holeRect.height(),holeRect.height(),paint)
        canvas.restore()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consuming all touches keeps them from reaching views underneath.
        return true
    }
}
