/*
 * Draws an animated figure of overlapping polygon outlines and two growing, fading circles, all
 * centered in the view. Setting mode posts applyMode, which rebuilds the paths from the current
 * width and starts RotateAnimator. Each animation frame stores progress and requests a redraw.
 * onDraw moves the origin to the center, picks a drawing routine by mode that turns each path by a
 * multiple of progress, and then draws the circles. reset cancels the animation and returns
 * progress to 0.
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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class PolygonItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : View(context, attr, defStyle) {

    private fun applyMode(mode: Int) {
        if (mode == 0) {
            buildModeZeroPaths()
        } else {
            buildModeOnePaths()
        }
        invalidate()
        animator.start()
    }

    var mode: Int = 0
        set(value) {
            field = value
            // The path rebuild goes through post, so it runs later on the UI thread and reads
            // width when the queued task runs, not at the moment of assignment.
            post { applyMode(value) }
        }

    private val paint = Paint()
    /**
     * The matrix is reused for every rotated copy built around the origin.
     */
    private val matrix = Matrix()
    /**
     * The outlines are built around (0, 0); a path's index in this list selects the rotation and
     * alpha used to draw it.
     */
    private val paths = arrayListOf<Path>()

    /**
     * Animation fraction from 0 to 1; it drives the rotation angles and the circles' size and
     * transparency.
     */
    private var progress: Float = 0f

    init {
        // 画笔
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
    }

    // 构建一个多边形
    private fun cosine(degress: Int) = cos(degress * PI / 180).toFloat()
    private fun sine(degress: Int) = sin(degress * PI / 180).toFloat()

    /**
     * Vertices lie on a circle of the given radius, 360 / edges degrees apart, starting at 0; 6
     * edges gives 0, 60, ..., 300. Both trig helpers take whole degrees, so integer division
     * truncates the angles first. With line set, a point at radius r2 is added halfway between
     * neighbouring vertices, giving a star. For 6 edges, r2 = radius·(cos30 − sin30·sin30/cos30) ≈
     * 0.577·radius. For 5 edges, r2 = radius·sin18/sin126 ≈ 0.382·radius.
     */
    private fun createPolygonPath(radius: Float, edges: Int, line: Boolean): Path {
        val path = Path()
        val r2 = when (edges % 2) {
            0 -> radius * (cosine(360 / edges / 2) - sine(360 / edges / 2) * sine(90 - 360 / edges) / cosine(90 - 360 / edges))
            else -> radius * sine(360 / edges / 4) / sine(180 - 360 / edges / 2 - 360 / edges / 4)
        }
        repeat(edges) {
            if (it == 0)
                path.moveTo(radius * cosine(360 / edges * it), radius * sine(360 / edges * it))
            else
                path.lineTo(radius * cosine(360 / edges * it), radius * sine(360 / edges * it))
            if (line) path.lineTo(r2 * cosine(360 / edges * it + 360 / edges / 2), r2 * sine(360 / edges * it + 360 / edges / 2))
        }
        path.close()
        return path
    }

    /**
     * Builds a hexagon plus two squares, one turned +30 degrees and one −30 degrees about the
     * center.
     */
    private fun buildModeZeroPaths() {
        paths.clear()
        // The vertices sit at 0.9 of half the width; at width 0 every path collapses to a point.
        val radius = width / 2f * 0.9f
        paths.add(createPolygonPath(radius, 6, false))
        // setRotate replaces the matrix rather than adding to it, so each copy gets only its own
        // angle.
        matrix.setRotate(30f, 0f, 0f)
        paths.add(createPolygonPath(radius, 4, false).apply { transform(matrix) })
        matrix.setRotate(-30f, 0f, 0f)
        paths.add(createPolygonPath(radius, 4, false).apply { transform(matrix) })
    }

    private fun buildModeOnePaths() {
        paths.clear()
        val radius = width / 2f * 0.9f
        paths.add(createPolygonPath(radius, 6, false))
        matrix.setRotate(15f, 0f, 0f)
        paths.add(createPolygonPath(radius, 6, false).apply { transform(matrix) })
    }

    /**
     * Drives progress from 0 to 1 over 1380 ms and redraws each frame. applyMode starts it once
     * the paths are built, and reset cancels it.
     */
    private inner class RotateAnimator : ValueAnimator() {

        init {
            setFloatValues(0f, 1f)
            duration = 1380
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                this@PolygonItemView.progress = it.animatedValue as Float
                ViewCompat.postInvalidateOnAnimation(this@PolygonItemView)
            }
        }

    }

    /**
     * Over the animation each path turns by exactly its own symmetry angle: the hexagon by 60
     * degrees and the squares by 90 degrees in opposite directions. At progress 1 the outline
     * therefore looks as it did at 0. Alpha is set for every index because the shared paint still
     * holds the circles' alpha from the previous frame.
     */
    private fun drawRotatingPolygons(canvas: Canvas) {
        paths.forEachIndexed { index, path ->
            canvas.save()
            when (index) {
                0 -> {
                    this.paint.alpha = 255
                    canvas.rotate(progress * 60f)
                }
                1 -> {
                    this.paint.alpha = 190
                    canvas.rotate(progress * 90f)
                }
                else -> {
                    this.paint.alpha = 220
                    canvas.rotate(-progress * 90f)
                }
            }
            canvas.drawPath(path, this.paint)
            canvas.restore()
        }
    }

    /**
     * Turns the first hexagon forward and the second backward by up to 90 degrees. Any later path
     * is drawn unrotated, with the alpha left by the path before it.
     */
    private fun drawFadingPolygons(canvas: Canvas) {
        paths.forEachIndexed { index, path ->
            canvas.save()
            when (index) {
                0 -> {
                    this.paint.alpha = 190
                    canvas.rotate(progress * 90f)
                }
                1 -> {
                    this.paint.alpha = 255
                    canvas.rotate(-progress * 90f)
                }
                else -> {}
            }
            canvas.drawPath(path, this.paint)
            canvas.restore()
        }
    }

    private fun drawCircles(canvas: Canvas) {
        // Both circles grow and fade together. At progress 0.5, alpha is 127, so the paint alpha
        // is 128 and the radii are 0.4 and 0.25 of the width. At progress 1 both circles are fully
        // transparent.
        val alpha = (255 * progress).toInt()
        paint.alpha = 255 - alpha // 255 - alpha
        canvas.drawCircle(0f, 0f, progress * width * 0.8f, paint)
        canvas.drawCircle(0f, 0f, progress * width * 0.5f, paint)
    }

    fun reset() {
        // The paths are kept, so the next draw shows the starting pose; a later mode assignment
        // starts the animation again.
        animator.cancel()
        progress = 0f
        ViewCompat.postInvalidateOnAnimation(this@PolygonItemView)
    }

    /**
     * Declared after reset and applyMode, but both only run once construction has finished, so
     * animator is always set when used.
     */
    private val animator = RotateAnimator()

    override fun onDraw(canvas: Canvas) {
        // Shifting the origin to the center lets the paths built around (0, 0), and every canvas
        // rotation, land in the middle of the view.
        canvas.translate(width / 2f, height / 2f)
        if (mode == 0) {
            drawRotatingPolygons(canvas)
        } else {
            drawFadingPolygons(canvas)
        }
        drawCircles(canvas)
    }

}
