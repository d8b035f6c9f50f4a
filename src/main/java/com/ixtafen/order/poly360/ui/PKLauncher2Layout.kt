/*
 * Hosts a two-page ViewPager, with page 0 as the online mode and page 1 as the local mode. It
 * updates the tip text, the page indicators and the button label when a page is selected. It also
 * slides and fades a head panel while the user scrolls away from page 0. After the children are
 * drawn, it strokes two outlines around the pager centre that spin in 3D: hexagons on page 0 and
 * circles on page 1. A reusable ValueAnimator feeds the rotation angle and the stroke alpha into
 * each frame. User events go out through PkLauncherListener, and resume() restarts the animation
 * and reloads the player's head image and name from config.
 */
package com.ixtafen.order.poly360.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.SoundPlayer
import com.ixtafen.order.poly360.utils.setEndAction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvanix.framework.listener.TJAnimatorListener
import com.cyvanix.framework.utils.DeviceUtil
import com.cyvanix.framework.utils.ImageDownloader
import com.cyvanix.framework.utils.Tools
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class PKLauncher2Layout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {
    companion object

    /**
     * Every callback goes through a safe call, so while this is null the events are simply
     * dropped.
     */
    var onListener: PkLauncherListener? = null
    private val imageDownloader = ImageDownloader.getInstance()
    private val paint = Paint()
    private var mode = 1
    /**
     * Rotation in degrees, set to 0..180 by onAnimationUpdate and used for both outlines in
     * dispatchDraw.
     */
    private var angleX = 0f
    private var alpha = 0
    /**
     * One instance, reconfigured by startAnimation on every page selection and on resume.
     */
    private var animator: ValueAnimator

    interface PkLauncherListener {
        fun onScrollStart()

        fun onItemClicked()
        fun onHeadClicked()
        fun onPositionAnimated(index: Int)
    }
    init {
        inflate(context, R.layout.pk_launcher2_layout, this)
        findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter()
        // On a pad the gap between pages is 20% of the screen width, and on a phone it is 5%. For
        // example, a 1000 px phone gets a 50 px margin.
        findViewById<ViewPager>(R.id.viewPager).pageMargin = if (Tools.isPad()) (DeviceUtil.getScreenWidth() * 0.2f).toInt() else (DeviceUtil.getScreenWidth() * 0.05f).toInt()
        // With only two pages, a limit of 3 keeps both pages instantiated, so the scroll code can
        // always reach both children.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        // Equal side padding narrows the centred page so the neighbouring page shows at the edge.
        // A 1000 px phone gets 150 px on each side.
        if (Tools.isPad()) {
            val paddingLeft = (DeviceUtil.getScreenWidth() * 0.3f).toInt()
            findViewById<ViewPager>(R.id.viewPager).setPadding(paddingLeft, 0, paddingLeft, 0)
        } else {
            val paddingLeft = (DeviceUtil.getScreenWidth() * 0.15f).toInt()
            findViewById<ViewPager>(R.id.viewPager).setPadding(paddingLeft, 0, paddingLeft, 0)
        }
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    onListener?.onScrollStart()
                }
            }

            // Only the scroll between pages 0 and 1 is handled. At an offset of 0.5, the head
            // moves left by 0.15 × screen width, its alpha drops to 0.5, and both pager children
            // scale to 0.9.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == 0) {
                    findViewById<ConstraintLayout>(R.id.conHead).translationX = -positionOffset * DeviceUtil.getScreenWidth() * 0.3f
                    findViewById<ConstraintLayout>(R.id.conHead).alpha = 1f - positionOffset
                    findViewById<ViewPager>(R.id.viewPager).getChildAt(0)?.apply {
                        scaleX = 0.8f + (1f - positionOffset) * 0.2f
                        scaleY = 0.8f + (1f - positionOffset) * 0.2f
                    }

                    findViewById<ViewPager>(R.id.viewPager).getChildAt(1)?.apply {
                        scaleX = 0.8f + positionOffset * 0.2f
                        scaleY = 0.8f + positionOffset * 0.2f
                    }
                }
            }

            // Each selection swaps the labels and indicators for its mode and then restarts the
            // outline animation.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.tvTip).setText(R.string.pk_online_info)
                        findViewById<AppCompatImageView>(R.id.ivIndicator1).setImageResource(R.drawable.img_pkslide_selected)
                        findViewById<AppCompatImageView>(R.id.ivIndicator2).setImageResource(R.drawable.img_pkslide_normal)
                        findViewById<TextView>(R.id.tvGoPk).setText(R.string.pk_start_pk_2)
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tvTip).setText(R.string.pk_local_info)
                        findViewById<AppCompatImageView>(R.id.ivIndicator1).setImageResource(R.drawable.img_pkslide_normal)
                        findViewById<AppCompatImageView>(R.id.ivIndicator2).setImageResource(R.drawable.img_pkslide_selected)
                        findViewById<TextView>(R.id.tvGoPk).setText(R.string.pk_start_pk)
                    }
                }
                startAnimation()
            }
        })

        // The stroke paint is shared by both outlines; drawRotatedShape overwrites its alpha on
        // every draw.
        paint.apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 5f
        }

        // This is a placeholder; its values, duration and listeners are set in startAnimation.
        animator = ValueAnimator()
        findViewById<ConstraintLayout>(R.id.conHead).setOnClickListener { onConHeadClick() }
    }

    /**
     * Set to true when startAnimation starts the animator, and back to false in its end listener.
     */
    private var animating: Boolean = false

    private fun onConHeadClick() {
        onListener?.onHeadClicked()
    }

    /**
     * Takes whole degrees, so callers' integer divisions have already truncated them. For n = 7,
     * 360 / n gives 51.
     */
    private fun cosDeg(deg: Int): Float {
        return cos(deg * PI / 180).toFloat()
    }

    private fun sinDeg(deg: Int): Float {
        return sin(deg * PI / 180).toFloat()
    }

    // Regular n-gon centred on the pager; when shouldReverse is set, inner vertices of radius r2 are added between the corners
    private fun createPolygonPath(r: Float, n: Int, shouldReverse: Boolean): Path {
        val path = Path()
        val r2: Float
        // The inner radius r2 depends on the parity of n. For n = 6: angle = 60, and r2 = (cos30 −
        // sin30·sin30/cos30)·r ≈ (0.866 − 0.289)·r ≈ 0.577r. For n = 5: angles 72, 36, 18 and 126
        // give r2 = sin18/sin126·r ≈ 0.382r.
        if (n % 2 == 0) {
             val angle = 360 / n
            r2 = (cosDeg(angle / 2) - (sinDeg(angle / 2) * sinDeg(90 - angle) / cosDeg(90 - angle))) * r
        } else {
            val angle = 360 / n
            val angle2 = angle / 2
            val angle4 = angle / 4
            val angle5 = 180 - angle2 - angle4
            r2 = sinDeg(angle4) * r / sinDeg(angle5)
        }

        // Corner i sits at 360/n·i degrees around (width/2, pager height/2). With n = 6 and r =
        // 100, i = 0 gives (cx+100, cy) and i = 1 gives (cx+50, cy+86.6).
        for (i in 0 until n) {
            if (i == 0) {
                path.moveTo(width / 2f + r * cosDeg(360 / n * i), findViewById<ViewPager>(R.id.viewPager).height / 2f + r * sinDeg(360 / n * i))
            } else {
                path.lineTo(width / 2f + r * cosDeg(360 / n * i), findViewById<ViewPager>(R.id.viewPager).height / 2f + r * sinDeg(360 / n * i))
            }
            // Adds a point of radius r2 at the angle halfway to the next corner.
            if (shouldReverse) {
                val angle = 360 / n
                val angle2 = angle / 2

                path.lineTo(r2 * cosDeg(angle * i + angle2), r2 * sinDeg(angle * i + angle2))
            }
        }
        path.close()
        // Turns the shape by half a step about the same centre. For n = 6 this is 30°, which moves
        // the corners from 0°,60°… to 30°,90°…, so a corner points straight down.
        val matrix = Matrix()
        matrix.setRotate( 360f / n / 2,  width / 2f,  findViewById<ViewPager>(R.id.viewPager).height / 2f)
        path.transform(matrix)
        return path
    }

    /**
     * Both paths are built on the first dispatchDraw, once width and height are known, and are
     * reused after that.
     */
    private var pathSmall: Path? = null
    private var pathLarge: Path? = null

    /**
     * The camera and matrix are allocated once and reset on each draw, so drawing a frame creates
     * no new objects.
     */
    private val camera = Camera()
    private val cameraMatrix = Matrix()

    private val soundPoolUtil by lazy { SoundPlayer(context) }

    /**
     * Builds a 3D rotation about X and Y with Camera and applies it to the canvas. It then draws a
     * cached hexagon on page 0 or a circle of the given radius on page 1. Canvas and camera are
     * each saved and restored, so nothing leaks into the next shape.
     */
    private fun drawRotatedShape(canvas: Canvas, translateY: Float, radius: Float, rotateX: Float, rotateY: Float) {
        paint.alpha = alpha

        val centerX = width / 2f
        val centerY = findViewById<ViewPager>(R.id.viewPager).height / 2f

        cameraMatrix.reset()

        canvas.apply {
            save()
            camera.apply {
                save()
                setLocation(0f, 0f, 180f)
                rotateX(rotateX)
                rotateY(rotateY)
                getMatrix(cameraMatrix)
            }
            // Moving the origin to the pager centre before the rotation, and back after it, makes
            // the shape turn about its own centre instead of the view's top-left corner.
            cameraMatrix.preTranslate(-centerX, -centerY)
            cameraMatrix.postTranslate(centerX, centerY)
            canvas.setMatrix(cameraMatrix)
            translate(0f, translateY)
            if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
                // An exact float match with this value picks pathSmall; any other radius draws
                // pathLarge.
                if (radius == Tools.dpToPx(420f) * 0.7f / 2) {
                    drawPath(pathSmall!!, paint)
                } else {
                    drawPath(pathLarge!!, paint)
                }
            } else {
                canvas.drawCircle(centerX, centerY, radius, paint)
            }
            restore()
            camera.restore()
        }
    }

    /**
     * Listeners are cleared before new ones are added, so repeated calls do not stack update or
     * end callbacks. Without that, each frame would run the update several times.
     */
    private fun startAnimation() {
        animator.cancel()
        animator.apply {
            setFloatValues(0f, 1f)
            reverse()
            removeAllUpdateListeners()
            removeAllListeners()
            duration = 1580
            addUpdateListener { onAnimationUpdate(it) }
            addListener(object : TJAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            })
            start()
        }
        animating = true
    }

    /**
     * angleX = percent × 180. The alpha rises and falls around the middle of the run. Below a
     * fraction of 0.5 it is 510 × percent, so percent 0.25 gives 127. Otherwise it is 510 × (1 −
     * percent), so percent 0.75 also gives 127. The invalidate schedules a redraw on the next
     * frame, and dispatchDraw reads the new values then.
     */
    private fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val percent: Float = valueAnimator.animatedValue as Float
        angleX = percent * 180
        alpha = 255
        alpha = if (valueAnimator.animatedFraction < 0.5f) {
            (255 * 2 * percent).toInt()
        } else {
            (255 * 2 * (1 - percent)).toInt()
        }
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * The outlines are drawn after the children so they lie on top of the pager. The inner ring
     * (0.7 of half pk_img_width) tilts about X, and the outer ring (0.8) turns about Y, both by
     * angleX. For a 300 px dimension the radii are 105 and 120.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (pathSmall == null) {
            pathSmall = createPolygonPath(resources.getDimension(R.dimen.pk_img_width) * 0.7f / 2, 6, false)
        }
        if (pathLarge == null) {
            pathLarge = createPolygonPath(resources.getDimension(R.dimen.pk_img_width) * 0.8f / 2, 6, false)
        }
        super.dispatchDraw(canvas)
        canvas.save()
        drawRotatedShape(canvas, 0f, resources.getDimension(R.dimen.pk_img_width) * 0.7f / 2, angleX, 0f)
        drawRotatedShape(canvas, 0f, resources.getDimension(R.dimen.pk_img_width) * 0.8f / 2, 0f, angleX)
        canvas.restore()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    val currentPage: Int
        get() = findViewById<ViewPager>(R.id.viewPager).currentItem

    /**
     * Scrolls smoothly to the page. If the page changes, onPageSelected updates the labels and
     * restarts the animation.
     */
    fun setCurrentPage(index: Int) {
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, true)
    }

    /**
     * Restarts the outline animation and loads the head image from its configured path. The stored
     * JSON is parsed as a list of names, and the last entry is shown. A null JSON value or an
     * empty list leaves the name unchanged, and orEmpty turns a null parse result into an empty
     * list.
     */
    fun resume() {
        startAnimation()
        val path = AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.getValue() as String?
        imageDownloader.load(path, findViewById<android.widget.ImageView>(R.id.ivHead))
        val json = AppConfigUtil.PK_ONLINE_ME_NAME_JSON.getValue() as String?
        if (json != null) {
            val list = Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type).orEmpty()
            if (list.isNotEmpty()) {
                findViewById<TextView>(R.id.tvPlayer).text = list[list.size - 1]
            }
        }
    }

    fun reset() {
    }

    /**
     * Both pages inflate the same item layout and differ only in image and tag text.
     */
    inner class MyPagerAdapter: PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == `object`
        }

        override fun getCount(): Int {
            return 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.pk_viewpager_item_1_layout, null)
            container.addView(view)
            if (position == 0) {
                view.findViewById<AppCompatImageView>(R.id.ivPk).setImageResource(R.drawable.img_onlinepk_light)
                view.findViewById<TextView>(R.id.tvPkTag).setText(R.string.pk_tag_online)
            } else {
                view.findViewById<TextView>(R.id.tvPkTag).setText(R.string.pk_tag_local)
                view.findViewById<AppCompatImageView>(R.id.ivPk).setImageResource(R.drawable.img_classicpk_light)
            }
            // Only a tap on the centred page acts. onItemClicked fires at once. The view then
            // shrinks to 0.8 over 180 ms and springs back, and only after that does
            // onPositionAnimated report the position.
            view.setOnClickListener {
                if (position == findViewById<ViewPager>(R.id.viewPager).currentItem) {
                    onListener?.run {
                        onItemClicked()
                    }
                    view.animate().scaleX(0.8f).scaleY(0.8f).setDuration(180).setInterpolator(DecelerateInterpolator()).setEndAction {
                        view.animate().scaleX(1f).scaleY(1f).setInterpolator(AccelerateInterpolator()).setEndAction {
                            onListener?.run {
                                onPositionAnimated(position)
                            }
                        }.start()
                    }.start()
                }
            }
            return view
        }
    }
}
