/*
 * Draws an animated stack of bitmaps with two flipping rings on a layout that idles until tapped,
 * then plays a short exit sequence and reports completion. Four ValueAnimators write into shared
 * fields (transOffset, flipAngle, alpha, spinAngle, scale), and each update posts an invalidate,
 * so onDraw only reads those fields. The idle loop bobs the stack and, every few repeats, replays
 * the ring flip. A tap on the stack or on the shadow band calls playClickAnimation, which chains
 * the exit bob, a quarter-turn spin and the listener callback. Only the first click runs that
 * chain.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.PathUtil
import com.cyvanix.framework.listener.TJAnimatorListener
import com.cyvanix.framework.utils.Tools

/**
 * Every position is a fraction of the current view height (0.4 for the stack, 0.8 for the shadow),
 * so drawing follows the view's size on each frame.
 */
class PKLauncherAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: ConstraintLayout(context, attrs, defStyleAttr) {

	companion object

	private val paint = Paint()
	/**
	 * Set by the first accepted click and never cleared, so the exit chain runs at most once per
	 * view.
	 */
	private var started = false
	/**
	 * Blocks re-entry while a click is handled; it is cleared at the end of the rotation callback,
	 * or at once when started is already true.
	 */
	private var busy = false

	var onListener: OnCompleteListener? = null
	interface OnCompleteListener {
		fun onComplete()
	}

	/**
	 * True from startLineAnimation until the line animator ends; startExitAnim checks it so a ring
	 * flip already in progress is not restarted.
	 */
	private var lineAnimating = false
	private var transFraction = 0f //0-1
	/**
	 * onDraw multiplies this by rotateBitmap's height, e.g. 0.05 × 400 px = a 20 px drop.
	 */
	private var transOffset = 0f //0-0.1
	private var flipAngle = 0f //0-180
	private var alpha = 0 //0-255
	private var spinAngle = 0f
	private var finished = false
	/**
	 * Target scale of the stack and the denominator (1 - ratio) in onDraw's slide, so the stack's
	 * centre reaches 0.5 of the height exactly when scale equals ratio.
	 */
	private var ratio = 1f
	private var scale = 1f

	private val isPad = Tools.isPad()
	private var vsBitmap: Bitmap
	private var lightBitmap: Bitmap
	private var rotateBitmap: Bitmap
	private var bigVsBitmap: Bitmap
	private var shadowBitmap: Bitmap

	// Declared before init, which starts the animations through them
	private val  transValueAnimator: ValueAnimator by lazy {
		ValueAnimator()
	}

	private val  lineValueAnimator: ValueAnimator by lazy {
		ValueAnimator()
	}

	private val  rotateValueAnimator: ValueAnimator by lazy {
		ValueAnimator()
	}

	private val  scaleValueAnimator: ValueAnimator by lazy {
		ValueAnimator()
	}

	init {
		vsBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pk_vs)
		ratio = 1f
		scale = ratio

		//加载位图
		vsBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pk_vs)
		lightBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pkmode_light)
		rotateBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pkmode_rotate)
		bigVsBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pk_vs_big)
		shadowBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_pkmode_shadow)
		// For example, a 200 px wide vs bitmap over a 400 px rotate bitmap gives 0.5.
		ratio = vsBitmap.width.toFloat() / rotateBitmap.width
		// The idle loop starts during construction, so the view animates from its first frame.
		startPreAnim()
		paint.isAntiAlias = true
		paint.style = Paint.Style.STROKE
		paint.strokeWidth = 3f
		paint.color = Color.WHITE
		// A layout skips onDraw unless this is cleared, and everything here is drawn in onDraw.
		setWillNotDraw(false)
	}

	/**
	 * offsetSyNum is the fraction of view height where the bitmap's centre lands, e.g. height
	 * 1000, 0.4 and a 200 px bitmap put its top at 300.
	 */
	private fun drawCenteredBitmap(canvas: Canvas, bitmap: Bitmap, offsetSyNum: Float) {
		canvas.drawBitmap(bitmap, (width-bitmap.width)/2f, (height*offsetSyNum-bitmap.height/2f), null)
	}

	/**
	 * camera and matrix are shared fields, so the reset and the paired save/restore calls keep
	 * each circle independent of the previous one.
	 */
	private fun drawFlipCircle(canvas: Canvas, transOffset: Float, radius: Float, anglex : Float, angley: Float) {
		paint.alpha = alpha
		val centerX = width / 2f
		val centerY = height * 0.4f + transOffset
		matrix.reset()
		canvas.save()
		camera.save()
		camera.setLocation(0f, 0f, 180f)
		camera.rotateX(anglex)
		camera.rotateY(angley) // 沿着Y轴旋转
		camera.getMatrix(matrix)
		// The pre and post translations move the rotation pivot from the canvas origin to the
		// ring's centre.
		matrix.preTranslate(-centerX, -centerY)
		matrix.postTranslate( centerX, centerY)
		// Assigning the matrix discards earlier canvas transforms; the translate then shifts the
		// circle by the same offset already in centerY so it sits on the pivot.
		canvas.matrix = matrix
		canvas.translate(0f, transOffset)
		canvas.drawCircle(width / 2f, height * 0.4f, radius, paint)
		canvas.restore()
		camera.restore()
	}

	/**
	 * Runs the bob back from its current fraction to rest in 280 ms without repeating, then calls
	 * onExit. Listeners are cleared first so onTransUpdate and LoopRepeatListener stop firing.
	 */
	private fun startExitAnim(onExit: () -> Unit) {
		transValueAnimator.cancel()
		transValueAnimator.setFloatValues(transFraction, 0f)
		transValueAnimator.reverse()
		transValueAnimator.removeAllUpdateListeners()
		transValueAnimator.removeAllListeners()
		transValueAnimator.repeatCount = 0
		transValueAnimator.repeatMode = ValueAnimator.REVERSE
		transValueAnimator.duration = 280L
		transValueAnimator.addUpdateListener(::onExitUpdate)
		transValueAnimator.addListener(ExitEndListener(onExit))
		transValueAnimator.start()
		if(!lineAnimating) {
			startLineAnimation()
		}
	}

	private fun onExitUpdate(animation: ValueAnimator) {
		// Same 0.1 factor as onTransUpdate, so the exit moves within the idle range.
		transOffset = animation.animatedValue as Float * 0.1f
		ViewCompat.postInvalidateOnAnimation(this)
	}

	private class ExitEndListener (private val onEnd: () -> Unit): TJAnimatorListener() {
		override fun onAnimationEnd(animation: Animator) {
			onEnd();
		}
	}

	/**
	 * One 1580 ms pass taking flipAngle from 0 to 180. Calling it during a pass cancels and
	 * restarts that pass, and the cancel ends the old listener before lineAnimating is set again.
	 */
	private fun startLineAnimation() {
		lineValueAnimator.cancel()
		lineValueAnimator.setFloatValues(0f, 1f)
		lineValueAnimator.reverse()
		lineValueAnimator.removeAllUpdateListeners()
		lineValueAnimator.removeAllListeners()
		lineValueAnimator.duration = 1580L
		lineValueAnimator.addUpdateListener(::onLineUpdate)
		lineValueAnimator.addListener(object: TJAnimatorListener() {
			override fun onAnimationEnd(animation: Animator) {
				lineAnimating = false
			}
		})
		lineValueAnimator.start()
		lineAnimating = true
	}

	private fun onLineUpdate(animation: ValueAnimator) {
		val currentPosition = animation.animatedValue as Float
		flipAngle = 180f * currentPosition
		alpha = 255
		// Alpha rises and falls as a triangle: value 0.25 gives 127, 0.5 gives 255 (at 90°, when
		// the ring is edge-on), 0.75 gives 127.
		if(animation.animatedFraction < 0.5f) {
			alpha =(255 * (currentPosition*2f)).toInt()
		} else {
			alpha =(255 * ((1f-currentPosition)*2f)).toInt()
		}
		ViewCompat.postInvalidateOnAnimation(this)
	}

	/**
	 * Runs the idle loop forever, reversing on each repeat; onPre fires only when the loop ends,
	 * which for an infinite repeat means when it is cancelled.
	 */
	private fun startPreAnim(onPre: () -> Unit = {}) {
		transValueAnimator.setFloatValues(0f, 1f)
		transValueAnimator.reverse()
		transValueAnimator.removeAllUpdateListeners()
		transValueAnimator.removeAllListeners()
		transValueAnimator.repeatCount = ValueAnimator.INFINITE
		transValueAnimator.repeatMode = ValueAnimator.REVERSE
		transValueAnimator.duration = 1580L
		transValueAnimator.addUpdateListener(::onTransUpdate)
		transValueAnimator.addListener(LoopRepeatListener(onPre, this))
		transValueAnimator.start()
		startLineAnimation()
	}

	/**
	 * Counting repeats: the first ring replay comes on the 7th repeat, because count must exceed
	 * 5. After that, count resets to 0 and is then incremented to 1, so later replays come every
	 * 6th repeat.
	 */
	private class LoopRepeatListener (private val onEnd: () -> Unit, private val view: PKLauncherAnimView)
		: TJAnimatorListener() {
		private var count = 0
		override fun onAnimationEnd(animation: Animator) {
			onEnd()

		}

		override fun onAnimationRepeat(animation: Animator) {
			super.onAnimationRepeat(animation)
			if(count > 5) {
				view.startLineAnimation()
				count = 0
			}
			count++
		}
	}

	private fun onTransUpdate(animation: ValueAnimator) {
		// Keeping the fraction lets startExitAnim begin from where the bob currently is.
		transFraction = animation.animatedFraction
		transOffset = animation.animatedValue as Float * 0.1f
		ViewCompat.postInvalidateOnAnimation(this)
	}

	/**
	 * Single 880 ms pass; the caller sets the 0..1 range beforehand, so spinAngle ends at 90.
	 */
	private fun startRotation(onEnd: () -> Unit) {
		rotateValueAnimator.reverse()
		rotateValueAnimator.repeatCount = 0
		rotateValueAnimator.repeatMode = ValueAnimator.REVERSE
		rotateValueAnimator.duration = 880
		rotateValueAnimator.removeAllUpdateListeners()
		rotateValueAnimator.removeAllListeners()
		rotateValueAnimator.addUpdateListener(::onRotateUpdate)
		rotateValueAnimator.addListener(RotationEndListener(onEnd))
		rotateValueAnimator.start()
	}

	private class RotationEndListener (private val onEnd: () -> Unit): TJAnimatorListener() {
		override fun onAnimationEnd(animation: Animator) {
			onEnd();
		}
	}

	private fun onRotateUpdate(animation: ValueAnimator) {
		val currentPosition = animation.animatedValue as Float
		spinAngle = 90f * currentPosition

		ViewCompat.postInvalidateOnAnimation(this)
	}


	fun playClickAnimation() {
		if(busy) return

		busy = true
		if (!started) {
			started = true

			startExitAnim {
				rotateValueAnimator.setFloatValues(0f, 1f)
				startRotation {
					// Only the range is set here; onDraw reads the scale field directly.
					scaleValueAnimator.setFloatValues(1f, ratio)
					finished = false
					busy = false
					ViewCompat.postInvalidateOnAnimation(this)
					// The callback runs last, after busy is cleared and a redraw is posted.
					onListener?.onComplete()
				}
			}
		} else {
			busy = false
		}
	}

	private val camera = Camera()
	private val matrix = Matrix()
	override fun onDraw(canvas: Canvas) {
		canvas.drawFilter = PathUtil.drawFilter

		val animHeight = rotateBitmap.height*1f
		// transOffset tops out at 0.1, so the stack drops at most a tenth of rotateBitmap's
		// height.
		val offsetY = animHeight * transOffset
		if (!finished) {
			canvas.save()
			// The light moves only half as far as the stack.
			canvas.translate(0f, offsetY*0.5f)
			drawCenteredBitmap(canvas, lightBitmap, 0.4f)
			canvas.restore()
		}

		if (finished) {
			drawCenteredBitmap(canvas, vsBitmap, 0.4f+(0.5f-0.4f)*((1f-scale)/(1f-ratio)))
			drawCenteredBitmap(canvas, vsBitmap, 0.5f)
		} else {
			canvas.save()
			canvas.translate(0f, offsetY)
			// The centre fraction slides from 0.4 at scale 1 to 0.5 at scale ratio, e.g. ratio 0.5
			// and scale 0.75 give 0.45; this needs ratio to differ from 1, since 1 and 1 make the
			// fraction 0/0.
			canvas.scale(scale, scale, width/2f, height*(0.4f+(0.5f-0.4f)*((1f-scale)/(1f-ratio))))
			canvas.save()
			// The nested save limits the spin to rotateBitmap; bigVsBitmap is still scaled and
			// moved.
			canvas.rotate(spinAngle, width/2f, height*(0.4f+(0.5f-0.4f)*((1f-scale)/(1f-ratio))))
			drawCenteredBitmap(canvas, rotateBitmap, 0.4f+(0.5f-0.4f)*((1f-scale)/(1f-ratio)))
			canvas.restore()
			drawCenteredBitmap(canvas, bigVsBitmap, 0.4f+(0.5f-0.4f)*((1f-scale)/(1f-ratio)))
			canvas.restore()

			canvas.save()
			// The shadow grows as the stack drops: a transOffset of 0.1 gives 1.2 times the stack
			// scale.
			val shadowScale = scale * (1+2*transOffset)
			canvas.scale(shadowScale, shadowScale, width/2f, height*0.8f)
			drawCenteredBitmap(canvas, shadowBitmap, 0.8f)
			canvas.restore()

			// Two rings at 85% and 95% of rotateBitmap's half width, one flipping about the X axis
			// and the other about the Y axis.
			drawFlipCircle(canvas, offsetY, rotateBitmap.width * 0.85f/2f, flipAngle, 0f)
			drawFlipCircle(canvas, offsetY, rotateBitmap.width * 0.95f/2f, 0f, flipAngle)
		}

		super.onDraw(canvas)
	}


	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// The idle bob repeats forever until a click, so it is stopped once the view leaves its window.
		if (!started) transValueAnimator.cancel()
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		val x = event.x
		val y = event.y

		// The hit box is 80% of rotateBitmap's size, centred at half the width and 0.4 of the
		// height.
		var startX = (width - rotateBitmap.width * 0.8f) / 2f
		var startY = height * 0.4f - rotateBitmap.height * 0.8f / 2f

		if (x >= startX && y >= startY && x < startX+rotateBitmap.width*0.8f && y < startY+rotateBitmap.height *0.8f) {
			// Only the release triggers the click, so a press that is dragged off the area before
			// lifting does nothing.
			if (event.action ==  MotionEvent.ACTION_UP) {
				playClickAnimation()
			}
		} else if (y > height * 0.8f && y < height * 0.8f + shadowBitmap.height) {
			if (event.action ==  MotionEvent.ACTION_UP) {
				playClickAnimation()
			}
		}

		return super.onTouchEvent(event)

	}
}
