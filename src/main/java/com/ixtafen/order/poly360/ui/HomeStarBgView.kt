/*
 * Paints a starfield of white dots whose positions come from the shapes in an SVG asset. Positions
 * are stored as fractions of the SVG viewBox, so onDraw scales them to any view size. Each star
 * gets a random radius and alpha once, when it is parsed. The first load puts the parsed stars
 * into the shared PathUtil.starBgItems list, and later instances copy from that list instead of
 * parsing again, so they reuse the same radii and alphas.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

import com.ixtafen.order.poly360.utils.PathUtil
import com.ixtafen.order.poly360.utils.SvgParser
import com.cyvanix.framework.utils.LogUtil
import com.cyvanix.framework.utils.Tools

import java.io.InputStream
import java.util.ArrayList

class HomeStarBgView : View {

    private val stars = ArrayList<Star>()
    private lateinit var paint: Paint

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        loadStars()
    }

    private fun loadStars() {
        val infoListTemp = PathUtil.starBgItems
        // An empty shared list means nothing has been parsed yet. If the asset stream is null or
        // parsing yields nothing, the shared list stays empty and the next instance tries again.
        if (infoListTemp.isEmpty()) {
            Tools.getAssetsInputSteam("home_bgstar.svg")?.let {
                parseStars(it)
                infoListTemp.addAll(stars)
            }
        } else {
            stars.addAll(infoListTemp)
        }
    }

    private fun randomAlpha(): Int {
        // Gives an alpha between 0.2 and about 0.38 of 255, which is roughly 51 to 96.
        return ((0.2f + Math.random() * 0.17999999f) * 255).toInt()
    }

    private fun randomRadius(): Float {
        // Gives a radius between 1 and about 2.6 dp.
        return Tools.dpToPx((1f + Math.random() * 1.5999999f).toFloat())
    }

    fun parseStars(inputSteam: InputStream) {
        // The list is cleared so that a second call replaces the stars instead of adding to them.
        stars.clear()
        try {
            SvgParser.parse(inputSteam)?.let { doc ->
                val width = doc.viewBox.width()
                val height = doc.viewBox.height()

                doc.groups.forEach { group ->
                    group.shapes.forEach { shape ->
                        stars.add(Star().apply {
                            // A shape at cx 50 in a viewBox 200 wide gives x = 0.25, so it is
                            // drawn a quarter of the way across the view.
                            x = shape.cx / width
                            y = shape.cy / height
                            radius = randomRadius()
                            alpha = randomAlpha()
                        })
                    }
                }
            }
        } catch (e: Exception) {
            // Parse errors are logged and not rethrown. Stars added before the failure stay in the
            // list and are still drawn.
            LogUtil.exception(e)
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        stars.forEach { star ->
            paint.alpha = star.alpha
            val x = star.x * width
            val y = star.y * height
            canvas.drawCircle(x, y, star.radius, paint)
        }
    }

    class Star {
        var x = 0f //占 parent -》width 的比例
        var y = 0f //占 parent -》height 的比例
        var radius = 0f
        var alpha = 255
    }
}
