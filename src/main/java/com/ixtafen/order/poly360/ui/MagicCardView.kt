/*
 * Card view that animates itself in two stages: a staggered flip-in, then a selection move to the
 * screen centre. startFlip clears translation, sets rotation to -180° and alpha to 0, then starts
 * FlipAnimator. FlipAnimator turns the card face-on while it grows and fades in. playSelectAnim
 * waits one handler turn, then MoveAnimator slides the card to the centre, spins it, enlarges it
 * and fades it out over the second half. The callback is invoked when that move ends.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.utils.PointFEvaluator
import com.cyvanix.framework.utils.DeviceUtil

/**
 * description: 卡片布局
 */
class MagicCardView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only written by startFlip; nothing shown reads it.
     */
    private var cardIndex = 0

    private val flipAnimator = FlipAnimator()
    init {
        inflate(context, R.layout.magic_card_view_layout, this)
        // Both animators redraw the view every frame.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun cancelFlip(){
        // Stops the flip only; a running MoveAnimator is not touched.
        flipAnimator.cancel()
    }

    fun startFlip(index: Int){
        cardIndex = index
        alpha = 0f
        translationX = 0f
        translationY = 0f
        rotationY = -180f
        // Staggers cards by position: index 0 starts at once, index 2 waits 560 ms.
        flipAnimator.startDelay = 280L * index
        flipAnimator.start()
    }

    /**
     * The callback runs only after the move animation ends. The view's handler exists only while
     * the view is attached.
     */
    fun playSelectAnim(function: () -> Unit) {
        // 等待绘制完成
        handler.post {
            runSelectAnim(function)
        }
    }

    private fun runSelectAnim(function: ()->Unit) {
        val loc = IntArray(2)
        getLocationOnScreen(loc)
        // 目标位置: 移动到屏幕中心
        val targetX = - (loc[0] - (DeviceUtil.getScreenWidth() - width) * 0.5f)
        val targetY = - (loc[1] - (DeviceUtil.getScreenHeight() - height) * 0.5f)

        // A new MoveAnimator is built per call, so each selection runs its own animator.
        MoveAnimator(targetX, targetY) { function.invoke() }.start()
    }

    /**
     * Shared flip animator driving 0→1 over 600 ms; each frame maps the value to rotation, scale
     * and alpha.
     */
    private inner class FlipAnimator : ValueAnimator() {
        init {
            setFloatValues(0f, 1f)
            duration = 600L
            interpolator = DecelerateInterpolator()
            addUpdateListener { applyFlipFrame(this@MagicCardView, it) }
        }

        private fun applyFlipFrame(view: MagicCardView, animator: ValueAnimator) {
            val fraction = animator.animatedValue as Float
            // 翻转中
            view.rotationY = 180f * fraction - 180f
            // Scale grows from 0.3 to 1 as alpha goes from 0 to 1.
            val scale = 0.3f + fraction * 0.7f
            view.scaleX = scale
            view.scaleY = scale
            view.alpha = fraction
        }
    }

    private inner class MoveAnimator(endX: Float, endY: Float, function: () -> Unit) : ValueAnimator() {
        init {
            setObjectValues(PointF(0f, 0f), PointF(endX, endY))
            setEvaluator(PointFEvaluator())
            duration = 880L
            interpolator = DecelerateInterpolator()
            addUpdateListener { applyMoveFrame(this@MagicCardView, it) }
            addListener(object : TJAnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Clears its own listeners before calling back, since each MoveAnimator is
                    // used once.
                    removeAllUpdateListeners()
                    removeAllListeners()
                    function.invoke()
                }
            })
        }

        private fun applyMoveFrame(view: MagicCardView, animator: ValueAnimator) {
            val point = animator.animatedValue as PointF
            // 布局大小--》屏幕宽度
            val targetScale = DeviceUtil.getScreenWidth().toFloat() / view.width * 1.3f - 1
            view.translationX = point.x
            view.translationY = point.y
            // Continues the turn from face-on at 0° to 180° at the end.
            view.rotationY = 180f * animator.animatedFraction
            view.scaleX = 1f + animator.animatedFraction * targetScale
            view.scaleY = 1f + animator.animatedFraction * targetScale
            // 后半段淡出
            if (animator.animatedFraction > 0.5){
                val alpha = 1f - (animator.animatedFraction - 0.5f) * 2f
                view.alpha = alpha
            }
        }
    }
}
