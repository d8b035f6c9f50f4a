/*
 * Draws an expanding background effect: an octagon outline that may rotate, while two concentric
 * circles grow from the centre and fade out. On the first layout with a non-zero size, buildPaths
 * creates the octagon and ProgressAnimator runs progress from 0 to 1 over 1380 ms with
 * deceleration. Each update stores the value and requests a redraw on the next animation frame.
 * onDraw moves the origin to the view centre, draws the paths in the style that mode selects, then
 * draws the circles. Every step uses one shared white stroke paint and sets its alpha before
 * drawing.
 */
package com.ixtafen.order.poly360.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import kotlin.math.cos
import kotlin.math.sin

class PolygonBGView : View {
    /**
     * Animation fraction from 0 to 1 that drives the rotation angles, the circle radii and the
     * circle alpha.
     */
    private var progress = 0f

    /**
     * Makes sure the paths are built and the animation started only once, however many layouts
     * follow.
     */
    private var started = false
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val paint: Paint = Paint()
    private val matrix = Matrix()
    private val paths = mutableListOf<Path>()
    /**
     * 0 selects drawRotatedPaths; any other value, including the initial 1, selects
     * drawFadingPaths.
     */
    private var mode = 1
    private val animator = ProgressAnimator()

    private fun drawRotatedPaths(canvas: Canvas) {
        // Each path turns about the centre at its own rate, and save/restore keeps one path's
        // rotation from adding to the next. At progress 0.5, path 0 is turned 30°, path 1 45° and
        // later paths -45°.
        paths.forEachIndexed { index, path ->
            canvas.save()
            when (index) {
                0 -> {
                    paint.alpha = 255
                    canvas.rotate(progress * 60)
                }
                1 -> {
                    paint.alpha = 190
                    canvas.rotate(progress * 90)
                }
                else -> {
                    paint.alpha = 220
                    canvas.rotate(-progress * 90)
                }
            }
            canvas.drawPath(path, paint)
            canvas.restore()
        }
    }

    private fun drawFadingPaths(canvas: Canvas) {
        paths.forEachIndexed { index, path ->
            canvas.save()
            // Paths past index 1 get no rotation and keep the alpha set for the previous path.
            when (index) {
                0 -> {
                    paint.alpha = 190
                    canvas.rotate(progress * 90)
                }
                1 -> {
                    paint.alpha = 255
                    canvas.rotate(-progress * 90)
                }
            }
            canvas.drawPath(path, paint)
            canvas.restore()
        }
    }

    private fun drawCircles(canvas: Canvas) {
        // The circles fade as they grow. At progress 0.5, alpha is 255 - 127 = 128 and the radii
        // are 0.4 and 0.25 of the width.
        paint.alpha = 255 - (progress * 255).toInt()
        canvas.drawCircle(0f, 0f, progress * width * 0.8f, paint)
        canvas.drawCircle(0f, 0f, progress * width * 0.5f, paint)
    }

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attr: AttributeSet?, def: Int = 0) : super(context, attr, def) {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
    }

    /**
     * Converts whole degrees to radians for kotlin.math.
     */
    private fun sinDeg(deg: Int): Float {
        return sin(Math.PI * deg / 180).toFloat()
    }
    private fun cosDeg(deg: Int): Float {
        return cos(Math.PI * deg / 180).toFloat()
    }

    private fun buildPaths() {
        paths.clear()
        // 0.9 of the half-width keeps the vertices, at radius 0.45 × width, just inside the view.
        val radius = width / 2f * 0.9f
        matrix.setRotate(15f, 0f, 0f)
        paths.add(buildPolygonPath(radius, 8, false))
    }

    private fun buildPolygonPath(r: Float, count: Int, star: Boolean = false): Path {
        val path = Path()
        // distance is the radius of the in-between points used only in star mode; here it is
        // computed but goes unused when star is false.
        val distance = if (count % 2 == 0) {
            val a = 360 / count
            (cosDeg(a / 2) - sinDeg(a / 2) * sinDeg(90 - a) / cosDeg(90 - a)) * r
        } else {
            val a = 360 / count
            sinDeg(a / 4) * r / sinDeg(180 - a / 2 - a / 4)
        }
        // Vertices sit on radius r at multiples of 360 / count whole degrees, starting on the
        // positive x axis; for count 8 they fall every 45°. With star, a point at distance is
        // added halfway between each vertex and the next.
        for (i in 0 until count) {
            if (i == 0) {
                path.moveTo(cosDeg(360 / count * i) * r, sinDeg(360 / count * i) * r)
            } else {
                path.lineTo(cosDeg(360 / count * i) * r, sinDeg(360 / count * i) * r)
            }
            if (star) {
                path.lineTo(cosDeg(360 / count * i + 360 / count / 2) * distance, sinDeg(360 / count * i + 360 / count / 2) * distance)
            }
        }
        // Joins the last vertex back to the first so the outline is a closed loop.
        path.close()
        return path
    }

    override fun onDraw(canvas: Canvas) {
        // Centring the origin makes every rotation and circle turn and grow about the middle of
        // the view.
        canvas.translate(width / 2f, height / 2f)
        if (mode == 0) {
            drawRotatedPaths(canvas)
        } else {
            drawFadingPaths(canvas)
        }
        drawCircles(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Waiting for a changed layout with a non-zero size means width is known before buildPaths
        // derives the radius from it.
        if (changed && width != 0 && height != 0 && !started) {
            started = true
            buildPaths()
            animator.start()
        }
    }

    private inner class ProgressAnimator : ValueAnimator() {

        init {
            setFloatValues(0f, 1f)
            duration = 1380L
            interpolator = DecelerateInterpolator()

            addUpdateListener { animation ->
                updateProgress(this@PolygonBGView, animation)
            }
        }

        private fun updateProgress(view: PolygonBGView, animation: ValueAnimator) {
            val value = animation.animatedValue
            // The animator was given float values, so animatedValue is a Float.
            view.progress = value as Float
            ViewCompat.postInvalidateOnAnimation(view)
        }
    }
}
