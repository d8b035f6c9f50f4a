/*
 * A rounded image view that draws its image shrunk to 90% about the centre and can surround it
 * with two thin white rings. Rings are on by default, and setShowLine switches them and redraws.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.view.ViewCompat

import com.makeramen.roundedimageview.RoundedImageView
import com.cyvanix.framework.utils.Tools

class LineRoundedImageView : RoundedImageView {

    private var showLine = false
    private val linePaint = Paint()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        // The ring is 2 px wide in the layout editor, otherwise 1 dp.
        linePaint.strokeWidth = if (isInEditMode) 2f else Tools.dpToPx(1f)
        linePaint.color = Color.WHITE
        showLine = true
    }

    fun setShowLine(show: Boolean) {
        showLine = show
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Scaling before super.onDraw shrinks the image, leaving a 5% margin on each side where
        // the rings go.
        canvas.scale(0.9f, 0.9f, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restore()
        if (showLine) {
            // Half the stroke is subtracted so each ring stays inside its edge. For example, with
            // width 100 and a 2 px stroke, the inner ring's radius is 44 and the outer ring's is
            // 49.
            val innerRadius = width * 0.9f / 2f - linePaint.strokeWidth / 2f
            val outerRadius = width / 2f - linePaint.strokeWidth / 2f
            canvas.drawCircle(width / 2f, height / 2f, innerRadius, linePaint)
            canvas.drawCircle(width / 2f, height / 2f, outerRadius, linePaint)
        }
    }
}
