/*
 * Draws the home navigation bar, with a shadow image stretched over the view, an outline through
 * three anchor points that is stroked white and then filled, and an icon with a label at each
 * anchor. Index 0, 1 and 2 refer to the same tab across anchorPoints, iconBitmaps, colors and
 * tagLabels. A tap near an unselected icon, or a call to goTo, sets lastAnimPosition to the
 * current selection and targetPosition to the new one, notifies onTJItemClickListener and runs the
 * shared fractionAnimator. onDraw reads animFraction to cross-fade, scale and lift the two
 * affected icons and resize their labels. When the animation ends, both markers return to -1 and
 * selectPosition takes the new index.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.listener.OnTJItemClickListener
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.Tools

/**
 * description: 主页导航栏
 */
class PKBannerView : View {
    companion object

    /**
     * Its width/height ratio decides the view's height in onMeasure and updateSizeAfterLayout.
     */
    private val shadowBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.img_shadow)
    private val homeNormalBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_home_normal)
    private val homeSelectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_home_selected)

    private val pkNormalBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_pk_mode_normal)
    private val pkSelectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_pk_mode_selected)

    private val starNormalBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_star_normal)
    private val starSelectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.nav_ic_star_selected)

    private val largeTextSp = if (Tools.isPad()) 16f else 13f

    private val smallTextSp = if (Tools.isPad()) 13f else 11f

    /**
     * Fractions of width and height. The middle point sits highest at 0.34 of the height, and the
     * outer two sit at 0.55.
     */
    private val anchorPoints = arrayOf(floatArrayOf(0.17f, 0.55f), floatArrayOf(0.5f, 0.34f), floatArrayOf(0.82f, 0.55f))

    /**
     * Per tab: [0] is the normal icon and [1] the selected one.
     */
    private val iconBitmaps = arrayOf(arrayOf(pkNormalBitmap, pkSelectedBitmap), arrayOf(homeNormalBitmap, homeSelectedBitmap), arrayOf(starNormalBitmap, starSelectedBitmap))

    /**
     * ARGB fill colour per tab; toInt() keeps the low 32 bits as a colour int.
     */
    private val colors = longArrayOf(0xFF1C183E, 0xFF151F2F, 0xFF111637)

    private val tagLabels = arrayOf(Tools.getResString(R.string.index_banner_pk_tag), Tools.getResString(R.string.index_banner_level_tag), Tools.getResString(R.string.index_banner_star_tag))

    /**
     * Index of the tab shown as selected; goTo or a tap changes it only when the transition ends.
     */
    var selectPosition = 1

    private var previousPosition = 1

    /**
     * Tab fading in during a transition, or -1 when idle.
     */
    private var targetPosition = -1

    /**
     * Tab fading out during a transition, or -1 when idle.
     */
    var lastAnimPosition = -1
        private set

    /**
     * Progress from 0 to 1 of the current transition, read by onDraw.
     */
    private var animFraction = 0f

    private val strokePaint = Paint()

    private val iconPaint = Paint()

    private val shadowPaint = Paint()

    private val textPaint = Paint()

    private val srcRect = Rect()
    private val dstRect = RectF()

    private val outlinePath = Path()

    /**
     * One animator is reused for every transition, so runTransition must reset its listeners each
     * time.
     */
    private val fractionAnimator = ValueAnimator.ofFloat(0f, 1f)

    var onTJItemClickListener: OnTJItemClickListener<Int>? = null

    private var animating =false
        private set

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):super(context, attrs, defStyleAttr) {
        // Runs after the first layout pass, when the view is attached.
        post { updateSizeAfterLayout() }
        strokePaint.apply {
            isAntiAlias = true
            // 先描边 --白色
            style = Paint.Style.STROKE
            color = Color.WHITE
            if (Tools.isPad()) {
                strokeWidth = Tools.dpToPx(2f)
            } else {
                strokeWidth = Tools.dpToPx(1f)
            }
        }
        iconPaint.apply {
            isAntiAlias = true
        }
        textPaint.apply {
            isAntiAlias = true
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = Tools.spToPx(11f)
        }
        shadowPaint.apply {
            isAntiAlias = true
        }
        // Software layer for this view's drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * 更新大小
     */
    private fun updateSizeAfterLayout() {
        // 宽度就是屏幕宽
        val w = DeviceUtil.getScreenWidth()
        // 高度就是图片按照比例计算
        val h = w * shadowBitmap.height / shadowBitmap.width
        // 设置布局大小--》控件更新
        setMeasuredDimension(w, h)
        // 请求布局(更新大小)
        requestLayout()
    }

    private fun onFractionUpdate(animator: ValueAnimator) {
        animFraction = animator.animatedFraction
        // Each animation frame schedules one redraw, which picks up the new animFraction.
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun runTransition(onEnd: () -> Unit) {
        // Cancelling a running animation still delivers onAnimationEnd to its current listeners,
        // so an earlier transition's end block completes before those listeners are removed.
        fractionAnimator.cancel()
        fractionAnimator.removeAllUpdateListeners()
        fractionAnimator.removeAllListeners()
        fractionAnimator.duration = 380L
        fractionAnimator.addUpdateListener { onFractionUpdate(it) }
        fractionAnimator.addListener(object : TJAnimatorListener {
            // Clears the markers first, then onEnd commits the new selection and redraws.
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                targetPosition = -1
                lastAnimPosition = -1
                onEnd()
            }
        })
        fractionAnimator.start()
        // Set after start(); while it is true, onTouchEvent swallows new taps.
        animating = true
    }

    /**
     * Unlike a tap, this neither checks the animating flag nor skips the current tab, and it
     * notifies the listener after the transition starts.
     */
    fun goTo(position: Int) {
        lastAnimPosition = selectPosition
        targetPosition = position
        // 执行动画
        ViewCompat.postInvalidateOnAnimation(this)
        runTransition {
            previousPosition = selectPosition
            selectPosition = position
            lastAnimPosition = -1
            targetPosition = -1
            ViewCompat.postInvalidateOnAnimation(this)
        }
        onTJItemClickListener?.onItemClick(position)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制阴影
        srcRect.set(0, 0, shadowBitmap.width, shadowBitmap.height)
        dstRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawBitmap(shadowBitmap, srcRect, dstRect, shadowPaint)

        // 绘制背景路径: 起点在左下角
        outlinePath.reset()
        // The outline runs from the bottom-left corner through the three anchors to the
        // bottom-right corner; stroking and filling close it along the bottom edge.
        outlinePath.moveTo(0f, height.toFloat())
        // 折角
        anchorPoints.forEach {
            val x = it[0] * width
            val y = it[1] * height
            outlinePath.lineTo(x, y)
        }
        outlinePath.lineTo(width.toFloat(), height.toFloat())
        // 描边
        strokePaint.apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            canvas.drawPath(outlinePath, this)
        }
        // 填充
        strokePaint.apply {
            style = Paint.Style.FILL
        }
        // The fill jumps to the target tab's colour as soon as a transition starts.
        if (targetPosition != -1) {
            strokePaint.color = colors[targetPosition].toInt()
        } else {
            strokePaint.color = colors[selectPosition].toInt()
        }
        canvas.drawPath(outlinePath, strokePaint)
        // icon
        anchorPoints.forEachIndexed { index, point ->

            val bitmaps = iconBitmaps[index]
            // During a transition the target tab still gets its normal icon here, because
            // selectPosition changes only at the end.
            val bitmap = if (selectPosition == index) bitmaps[1] else bitmaps[0]
            // 点 画布对应的绘制区域
            val x = point[0] * width
            val y = point[1] * height
            // 绝对中心坐标 点的 左上角坐标
            var left = x - (bitmap.width * 0.5f)
            var top = y - (bitmap.height * 0.5f)

            val bottom = top + bitmap.height

            when (index) {
                // Incoming tab: the selected icon fades in and rises, while the normal icon scales
                // from 1 to 1.38 and fades out around the same lifting centre.
                targetPosition -> {
                    // 变化的元素
                    // alpha 是出来动画进度
                    iconPaint.alpha = (255 * animFraction).toInt()

                    val leftSelect = x - (bitmaps[1].width * 0.5f)
                    // Rises by up to 5% of the height; at fraction 1 this matches the lift an idle
                    // selected icon gets.
                    val topSelect = y - (bitmaps[1].height * 0.5f) - (height * animFraction * 0.05f)
                    canvas.drawBitmap(bitmaps[1], leftSelect, topSelect, iconPaint)

                    canvas.save()
                    // alpha = 1--》0 下方移动 动画进度--》+前面计算动画进度
                    iconPaint.alpha = (255 * (1f - animFraction)).toInt()
                    // 目标比例 1f--》1.38f
                    val scale = 1f + 0.38f * animFraction
                    // 缩放 基准点进度，上一次的位置
                    canvas.scale(scale, scale, x, y - (height * animFraction * 0.05f))
                    canvas.drawBitmap(bitmap, left, top - (height * animFraction * 0.05f), iconPaint)
                    canvas.restore()
                }
                lastAnimPosition -> {
                    // 消失的Icon
                    iconPaint.alpha = (255 * (1f - animFraction)).toInt()

                    canvas.save()
                    // 1.38f --> 100%
                    val scale = 1f - 0.2753623f * animFraction
                    canvas.scale(scale, scale, x, y - (height * (1f - animFraction) * 0.05f))
                    canvas.drawBitmap(bitmap, left, top - (height * (1f - animFraction) * 0.05f), iconPaint)
                    canvas.restore()

                    // Outgoing tab: its normal icon fades in while it sinks back from the 5% lift
                    // to the anchor.
                    val leftSelect = x - (bitmaps[0].width * 0.5f)
                    val topSelect = y - (bitmaps[0].height * 0.5f) - (height * (1f - animFraction) * 0.05f)
                    iconPaint.alpha = (255 * animFraction).toInt()
                    canvas.drawBitmap(bitmaps[0], leftSelect, topSelect, iconPaint)

                }
                else -> {
                    if (selectPosition == index) {
                        // An idle selected icon is drawn 5% of the height above its anchor.
                        top -= height * 0.05f
                    }
                    canvas.drawBitmap(bitmap, left, top, null)
                }
            }


        }
        // 绘制文字
        anchorPoints.forEachIndexed { index, point ->
            // 点 画布对应的绘制区域
            val x = point[0] * width
            val y = point[1] * height
            val bitmaps = iconBitmaps[index]
            // Bold follows selectPosition, so during a transition the old tab stays bold until the
            // end.
            textPaint.isFakeBoldText = index == selectPosition
            val maxSp = largeTextSp
            val minSp = smallTextSp
            val deltaSp = maxSp - minSp
            when (index) {
                targetPosition -> {
                    // Label size moves between the small and large sizes with the animation: on a
                    // phone, 11 sp at the start and 13 sp at the end.
                    val sp = minSp + deltaSp * animFraction
                    textPaint.textSize = Tools.spToPx(sp)
                }
                lastAnimPosition -> {
                    val sp = maxSp - deltaSp * animFraction
                    textPaint.textSize = Tools.spToPx(sp)
                }
                selectPosition -> textPaint.textSize = Tools.spToPx(maxSp)
                else -> textPaint.textSize = Tools.spToPx(minSp)
            }
            // The baseline sits below the normal icon's half-height plus 15% of the view height.
            canvas.drawText(tagLabels[index], x, y + (bitmaps[0].height * 0.5f) + (height * 0.15f), textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (width == 0 || height == 0) return
        val w = width
        // 高度按图片比例计算
        val h = w * shadowBitmap.height / shadowBitmap.width
        setMeasuredDimension(w, h)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // The tap is consumed but ignored while a transition runs.
            if (animating) return true
            val x = event.x
            val y = event.y
            anchorPoints.forEachIndexed { index, floats ->
                val ax = floats[0] * width
                val ay = floats[1] * height
                val bitmaps = iconBitmaps[index]
                val bitmap = if (selectPosition == index) bitmaps[1] else bitmaps[0]
                // The hit box is a square with sides 1.4 times the width of the drawn icon,
                // centred on its anchor.
                val w = bitmap.width * 1.4f
                if (x > ax - (w * 0.5f) && y > ay - (w * 0.5f) && x < ax + (w * 0.5f) && y < ay + (w * 0.5f)) {
                    // Tapping the tab that is already selected starts nothing and falls through to
                    // the return below.
                    if (selectPosition != index) {
                        lastAnimPosition = selectPosition
                        targetPosition = index
                        onTJItemClickListener?.onItemClick(index)
                        ViewCompat.postInvalidateOnAnimation(this)
                        runTransition {
                            previousPosition = selectPosition
                            selectPosition = index
                            lastAnimPosition = -1
                            targetPosition = -1
                            ViewCompat.postInvalidateOnAnimation(this)
                        }
                        return true
                    }
                }
            }
            // Only touches below the peak anchor height are claimed; touches above it are not
            // handled here.
            return y > height * 0.34
        }
        return false
    }
}
