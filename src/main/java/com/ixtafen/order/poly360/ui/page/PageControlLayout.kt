/*
 * Hosts full-screen pages as child views of an activity and forwards the activity's lifecycle
 * events to every page still in its list. A page leaves when it calls notifyFinish. It is then
 * removed from the view and the list, paused and destroyed, and the caller's onDismiss runs last.
 * attach must be called before addPage, because addPage builds each page with mActivity.
 */
package com.ixtafen.order.poly360.ui.page

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PageControlLayout: FrameLayout, DefaultLifecycleObserver {
    private lateinit var mActivity: AppCompatActivity
    private val pageLayouts = mutableListOf<PageLayout>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun attach(activity: AppCompatActivity) {
        this.mActivity = activity
        activity.lifecycle.addObserver(this)
    }

    fun addPage(clazz: Class<out PageLayout>, onDismiss: () -> Unit) {
        // The class needs a public constructor that takes only a Context, or getConstructor
        // throws. The new page gets onCreate and then resume at once, but no start.
        val constructor = clazz.getConstructor(Context::class.java)
        val b = constructor.newInstance(mActivity) as PageLayout

        b.onFunctionListener = object : PageLayout.OnFunctionListener {
            override fun onFinish() {
                removePage(b)
                onDismiss()
            }
        }
        b.visibility = VISIBLE
        addView(b)
        pageLayouts.add(b)
        b.onCreate(null)
        b.resume()
    }

    private fun removePage(pageLayout: PageLayout) {
        removeView(pageLayout)
        pageLayouts.remove(pageLayout)
        pageLayout.pause()
        pageLayout.destroy()
    }

    fun onNewIntent(intent: Intent) {
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    /**
     * Pages destroyed here stay in the list and stay attached as child views.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        pageLayouts.forEach {
            it.destroy()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        pageLayouts.forEach {
            it.pause()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        pageLayouts.forEach {
            it.resume()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        pageLayouts.forEach {
            it.start()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pageLayouts.forEach {
            it.stop()
        }
    }
}
