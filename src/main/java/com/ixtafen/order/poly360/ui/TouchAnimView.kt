/*
 * Draws a finger trail as one thick, round-capped stroke. Before the first touch the path holds a
 * circle centred on the screen, painted with a sweep gradient. Each touch event updates the point
 * list, rebuilds the path from it and schedules a redraw. addPoint adds points that moved far
 * enough and swaps in a linear gradient that runs from the newest point back toward the oldest.
 * onDraw strokes the current path with the current shader, and lifting the finger clears the
 * points, which empties the path.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View

import androidx.core.view.ViewCompat

import com.cyvanix.framework.utils.DeviceUtil

import kotlin.math.hypot

class TouchAnimView : View {
    private val points = mutableListOf<PointF>()
    /**
     * Pixel threshold used with a strict greater-than, so a move of exactly 60 adds no point.
     */
    private val minSegmentDistance = 60
    private val maxPoints = 10
    private val fillPaint = Paint().apply { isAntiAlias = true }
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 30f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val startColor = Color.parseColor("#FF78C7")
    private val endColor = Color.parseColor("#00FF19D8")
    private val path = Path()
    private var shader: Shader? = null
    private val bounds = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(
        context,
        attributeSet,
        style
    ) {
        // The circle uses the screen size, not the view's: its centre is at half the screen width
        // and height, and its radius is a quarter of the width.
        path.addCircle(
            DeviceUtil.getScreenWidth() / 2f,
            DeviceUtil.getScreenHeight() / 2f,
            DeviceUtil.getScreenWidth() * 0.25f,
            Path.Direction.CCW
        )
        // With null positions the five colours are spread evenly round the sweep, so it fades from
        // the start colour to the zero-alpha end colour over the first quarter turn and then stays
        // at the end colour.
        shader = SweepGradient(
            DeviceUtil.getScreenWidth() / 2f,
            DeviceUtil.getScreenHeight() / 2f,
            intArrayOf(startColor, endColor, endColor, endColor, endColor),
            null
        )
    }

    // Add a point if the finger moved more than minSegmentDistance from the last one; keeps the newest five.
    private fun addPoint(p: PointF) {
        // Reading the last element needs at least one point already present; first is read before
        // any trimming, so the gradient ends at the oldest point as it was before removal.
        val onePoint = points[points.size - 1]
        val first = points[0]
        if (distance(p, onePoint) > minSegmentDistance) {
            points.add(p)
            if (points.size > 5) {
                points.removeAt(0)
            }
            // The gradient is opaque at the new point and zero-alpha at that older point, so the
            // trail fades toward its tail.
            shader = LinearGradient(
                p.x,
                p.y,
                first.x,
                first.y,
                intArrayOf(Color.parseColor("#FF78C7"), Color.parseColor("#00FF19D8")),
                null,
                Shader.TileMode.REPEAT
            )
        }
    }

    private fun distance(a: PointF, b: PointF): Float {
        return hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble()).toFloat()
    }

    private fun rebuildPath() {
        path.reset()
        if (points.isEmpty()) return
        var startX = 0f
        var startY = 0f
        points.forEachIndexed { index, point ->
            val x = point.x
            val y = point.y
            if (index == 0) {
                path.moveTo(x, y)
            } else {
                // Each curve uses the previous point as its control and ends halfway to the
                // current one, which smooths corners but stops the path at the midpoint of the
                // last two points; e.g. (0,0),(100,0),(100,100) gives moveTo(0,0),
                // quadTo(0,0,50,0), quadTo(100,0,100,50).
                path.quadTo(startX, startY, (x + startX) / 2f, (y + startY) / 2f)
            }
            startX = x
            startY = y
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The shader is reassigned on every draw because addPoint replaces the shader object
        // instead of changing it.
        shader?.let {
            strokePaint.shader = it
        }
        canvas.drawPath(path, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val p = PointF(event.x, event.y)
        when (event.action) {
            // Only a down with no stored points starts a trail; this moveTo is discarded by the
            // reset in rebuildPath below, which redraws from the point list.
            ACTION_DOWN -> if (points.isEmpty()) {
                points.add(p)
                path.moveTo(p.x, p.y)
            } else {
                addPoint(p)
            }

            ACTION_MOVE -> addPoint(p)
            // With the points cleared, rebuildPath leaves the path empty and the trail disappears
            // on the next frame.
            ACTION_UP -> points.clear()
        }
        // Runs for every action, including unmatched ones, so the path always follows the point
        // list.
        rebuildPath()
        ViewCompat.postInvalidateOnAnimation(this)
        // Returning true claims the gesture, so the later move and up events reach this view.
        return true
    }
}
