/*
 * Draws a selectable octagonal swatch filled with a BgEnum gradient, and offers createShader to
 * build the same gradients sized to any bounds. The view takes its size from a default drawable's
 * bitmap, builds the octagon on its first draw, clips the canvas to that shape and fills it with a
 * linear or radial shader chosen by the background's type. When the view is selected it adds a
 * white centre ring and octagon outline. setBackground stores the enum and asks for a redraw.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.model.enums.BgEnum
import com.ixtafen.order.poly360.utils.PathUtil
import com.cyvanix.framework.utils.ImageUtil
import com.cyvanix.framework.utils.Tools
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class PolygonChooseImageView : View {

    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * White stroke paint for the selection ring and outline.
     */
    private lateinit var paint: Paint
    /**
     * Fill paint that is reset and given a fresh shader on each draw.
     */
    private lateinit var paintGradient: Paint
    /**
     * Built once on the first draw, using the width at that moment.
     */
    private var polygonPath: Path? = null
    private var background: BgEnum? = null

    /**
     * Decoded once and used only to supply the measured size.
     */
    private var bitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attr: AttributeSet?, def: Int = 0) : super(context, attr, def) {
        initPaints(context)
    }

    private fun initPaints(context: Context) {
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE

        paintGradient = Paint()
        // A software layer makes sure clipPath is applied; hardware-accelerated canvases do not
        // support clipPath on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    private fun sinDeg(deg: Int): Float {
        return sin(Math.PI * deg / 180).toFloat()
    }
    private fun cosDeg(deg: Int): Float {
        return cos(Math.PI * deg / 180).toFloat()
    }

    /**
     * Vertices lie on radius r at multiples of 360 / count whole degrees. With star, an extra
     * point at distance is placed halfway between neighbouring vertices; onDraw calls this with
     * count 8, so the vertices fall every 45° and there are no star points.
     */
    private fun buildPolygonPath(r: Float, count: Int, star: Boolean = false): Path {
        val path = Path()
        val distance = if (count % 2 == 0) {
            val a = 360 / count
            (cosDeg(a / 2) - sinDeg(a / 2) * sinDeg(90 - a) / cosDeg(90 - a)) * r
        } else {
            val a = 360 / count
            sinDeg(a / 4) * r / sinDeg(180 - a / 2 - a / 4)
        }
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
        path.close()
        return path
    }

    /**
     * Ignores the parent's constraints. When the bitmap passes ImageUtil.isOk, the view measures
     * exactly the bitmap's pixel size; otherwise 80 dp, converted by Tools.dpToPx, is handed to
     * super.onMeasure in place of the measure specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_music_default_selected)
        }
        if (ImageUtil.isOk(bitmap)) {
            val width = bitmap!!.width // 按设定的方式定义屏幕上的显示宽
            val height = bitmap!!.height
            setMeasuredDimension(width, height)
        }else{
            super.onMeasure(Tools.dpToPx(80), Tools.dpToPx(80))
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (polygonPath == null) {
            polygonPath = buildPolygonPath(width/2f, 8)
        }
        canvas.save()
        canvas.drawFilter = PathUtil.drawFilter
        // Both offsets use the width, which puts the origin at the centre of a square whose side
        // is the width.
        canvas.translate(width / 2f, width / 2f)
        // 22.5° is half the 45° vertex step, so the vertices move off the axes and the octagon
        // shows flat edges at the top, bottom and sides.
        canvas.rotate(22.5f)
        // Everything drawn after this stays inside the octagon: the square gradient rect becomes
        // an octagonal fill, and only the inner half of the outline stroke shows.
        canvas.clipPath(polygonPath!!)
        val r = width / 2f
        if (polygonPath != null && background != null) {
            paintGradient.reset()
            paintGradient.isAntiAlias = true
            val bg = background!!
            // Type 0 runs two colours from top to bottom across the diameter, type 1 adds
            // centreColor in the middle, and type 2 spreads radially from the centre out to r; any
            // other type leaves the reset paint without a shader.
            when (bg.type) {
                0 -> {
                    val colors = intArrayOf(bg.startColor, bg.endColor)
                    paintGradient.shader = createLinear(0f, -r, 0f, r, colors)
                }
                1 -> {
                    val colors = intArrayOf(bg.startColor, bg.centerColor, bg.endColor)
                    paintGradient.shader = createLinear(0f, -r, 0f, r, colors)
                }
                2 -> {
                    paintGradient.shader = createRadial(0f, 0f, r, bg.startColor, bg.endColor)
                }
            }
            canvas.drawRect(-r, -r, r, r, paintGradient)
        }
        if (isSelected) {
            // For a 200 px wide view, the stroke is 4 px and the ring radius is 20 px.
            paint.strokeWidth = width * 0.02f
            val radius = (width / 2f) * 0.2f
            // 绘制中心圆环
            canvas.drawCircle(0f, 0f, radius, paint)
            canvas.drawPath(polygonPath!!, paint)
        }
        canvas.restore()
    }

    fun setBackground(bgEnum: BgEnum) {
        this.background = bgEnum
        invalidate()
    }

    companion object {
        private fun createRadial(x: Float, y: Float, radius: Float, startColor: Int, endColor: Int): RadialGradient {
            return RadialGradient(x, y, radius, startColor, endColor, Shader.TileMode.REPEAT)
        }

        private fun createLinear(x0: Float, y0: Float, x1: Float, y1: Float, colors: IntArray): LinearGradient {
            return LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.REPEAT)
        }

        @JvmStatic
        fun createShader(typeName: String, width: Int, height: Int): Shader {
            val bg = BgEnum.valueOf(typeName)
            return when (bg.type) {
                0 -> {
                    val colors = intArrayOf(bg.startColor, bg.endColor)
                    createLinear(width/2f, 0f, width/2f, height.toFloat(), colors)
                }
                1 -> {
                    val colors = intArrayOf(bg.startColor, bg.centerColor, bg.endColor)
                    createLinear(width/2f, 0f, width/2f, height.toFloat(), colors)
                }
                2 -> {
                    createRadial(width/2f, height/2f, sqrt(width * width * 1.0).toFloat(), bg.startColor, bg.endColor)
                }
                else -> {
                    val colors = intArrayOf(bg.startColor, bg.endColor)
                    createLinear(width/2f, 0f, width/2f, height.toFloat(), colors)
                }
            }
        }
    }
}
