/*
 * Runs the home screen: a two-column level grid, a star header and an online PK launcher, switched
 * by a bottom banner bar. On view setup a launcher page is added, and its load action enables
 * loading and calls onLoadData, which builds the level rows from ResDao on an IO thread,
 * recomputes the star tallies in AppConfigUtil and then refills the shared item list on the UI
 * thread. Taps on grid rows go through onItemClickOf, which opens GameActivity for open levels or
 * offers a follow or rewarded-video unlock for locked ones. Returning from a game or PK match with
 * RESULT_OK, or coming back after a follow, reloads the list. The nested listener and callback
 * classes hold the activity so they can change its views when an animation ends or a dialog button
 * is pressed.
 */
package com.ixtafen.order.poly360.activity

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.PkOnlineProgressDialog
import com.ixtafen.order.poly360.dialog.UnlockDialog
import com.ixtafen.order.poly360.dialog.VideoTipDialog
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.RxJavaUtil
import dao.ResDao
import com.ixtafen.lib.event.EventTracker
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.adapter.IndexAdapterNew as IndexAdapter
import com.ixtafen.order.poly360.dialog.SaleDialog
import com.ixtafen.order.poly360.listener.TJAnimatorListener
import com.ixtafen.order.poly360.ui.PKBannerView
import com.ixtafen.order.poly360.ui.PKLauncher2Layout
import com.ixtafen.order.poly360.ui.index.StarLayout
import com.ixtafen.order.poly360.ui.page.LauncherPage
import com.ixtafen.order.poly360.ui.page.PageControlLayout
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.EventTracker as EventUtil
import com.ixtafen.order.poly360.utils.addEndAction
import com.cyvanix.framework.listener.OnTJDialogListener
import com.cyvanix.framework.listener.OnTJItemClickListener

class IndexActivity : AppActivity() {

    companion object {
        /** Levels to complete before online PK opens. */
        const val pkUnlockLevel = 10
        /**
         * Only results carrying one of these two request codes, together with RESULT_OK, make
         * onActivityResult reload the list.
         */
        private const val REQUEST_GAME = 100
        private const val REQUEST_PK = 102

        /** A subscriber is a VIP player. */
        fun hasSubs(): Boolean = AppConfigUtil.IS_VIP.value()

        /** The star header keeps its star-count look: no other look is configured. */
        fun isNewUi(): Boolean = false
    }

    /**
     * The one list instance handed to the adapter through setList; loads replace its contents in
     * place rather than the list, so the adapter keeps seeing it. After a load, index 0 holds the
     * title row.
     */
    private val items = mutableListOf<ImageInfo>()
    private val adapter = IndexAdapter()
    private var loadingData = false
    /**
     * Gate for onLoadData: it is false until InitView14LoadAction runs, so an onResume or
     * onActivityResult that comes earlier does not load anything.
     */
    private var loadable = false
    /**
     * -1 means no follow unlock is waiting. UnlockDialogListener stores a grid position here, and
     * onResume consumes it once.
     */
    private var pendingFollowPosition = -1

    fun setLoadingData(loadingData: Boolean) {
        this.loadingData = loadingData
    }

    fun setLoadable(loadable: Boolean) {
        this.loadable = loadable
    }

    fun setPendingFollowPosition(position: Int) {
        pendingFollowPosition = position
    }

    override fun onInitValues(savedInstanceState: android.os.Bundle?) {
        super.onInitValues(savedInstanceState)
        setAdEnabled(true)
    }

    override fun onInitView() {
        setContentView(R.layout.index_activity_layout)
        // The adapter is given the list before it is attached, so the first notify after a load
        // shows the rows.
        adapter.setList(items)
        findViewById<BaseRecyclerView>(R.id.indexRecyclerView).apply {
            toGridView(2)
            // The grid reads span sizes from the items, so the title row, with spanSize 2, covers
            // both columns.
            setSpanSizeConfig(items)
            adapter = this@IndexActivity.adapter
        }
        adapter.setOnItemClickListener { holder, info, position -> onItemClickOf(holder, info, position) }
        findViewById<StarLayout>(R.id.starLayout).onListener = object : StarLayout.StarActionListener {
            override fun onBuyClick() = startActivity(StarActivity::class.java)
            override fun onBottomItemClick() = StarListActivity.start(this@IndexActivity)
        }
        findViewById<PKLauncher2Layout>(R.id.pkLauncherAnimView).onListener = object : PKLauncher2Layout.PkLauncherListener {
            override fun onScrollStart() = Unit
            override fun onItemClicked() = Unit
            override fun onHeadClicked() = startActivity(SelectHeadActivity::class.java)
            // The header shows GAME_STAR_PLAY minus GAME_STAR_USER, so this entry lowers it on the
            // next load. With PLAY 50 and USER 10 the header reads 40; after the entry USER is 30
            // and it reads 20.
            override fun onPositionAnimated(index: Int) {
                // The 20-star entry that leaving early and the result give back.
                AppConfigUtil.GAME_STAR_USER.value(AppConfigUtil.GAME_STAR_USER.value<Int>() + 20)
                PKOnLineGameActivity.start(this@IndexActivity, 90, REQUEST_PK)
            }
        }
        findViewById<android.widget.RelativeLayout>(R.id.rlPkStart).setOnClickListener {
            // Press feedback: the button shrinks to 0.8 over 180 ms, then InitView9Animate grows
            // it back to 1 over 280 ms, and only after that does mode selection run.
            it.animate().scaleX(0.8f).scaleY(0.8f).setDuration(180).addEndAction(InitView9Animate(this))
        }
        findViewById<PKBannerView>(R.id.pkBannerView).onTJItemClickListener = OnTJItemClickListener { onBannerItemOf(it) }
        findViewById<PageControlLayout>(R.id.pageControlLayout).attach(this)
        // The added launcher page's load action performs the first load, so the grid stays empty
        // until that page finishes.
        InitView14Action(this).invoke()
    }

    /** Loads the level list (star levels, lock type 4, stay on the star layout). */
    override fun onLoadData() {
        // Returns without loading until setLoadable(true) has been called.
        if (!loadable) return
        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<MutableList<ImageInfo>>() {
            override fun onIOThreadBack(): MutableList<ImageInfo> {
                val list = mutableListOf<ImageInfo>()
                // The title row is added first, so onUIThread can read the totals from t[0].
                val title = ImageInfo().apply { type = ImageInfo.TYPE_TITLE; spanSize = 2 }
                list += title
                // The index counts only the levels that pass the filter, so index 0 and index 9
                // are the first and tenth of the kept levels, not ResDao positions.
                ResDao.getList().filter { it.lockType != 4 }.forEachIndexed { index, res ->
                    // Levels 1 and 10 are rated on the five-star scale, as the game rates them.
                    val type = if (index == 0 || index == 9) ImageInfo.TYPE_BIG else ImageInfo.TYPE_SMALL
                    list += ImageInfo().toImageInfo(res, type, index).apply {
                        // A level with lockType 0 is open; any other lock type stays locked unless
                        // the level is bought or finished.
                        isLock = lockType != 0 && !isBuy && !isFinish
                    }
                }
                title.titleLevelNum = list.count { it.isFinish }
                // Earned stars: the finished levels' ratings plus the doubled and won ones.
                AppConfigUtil.GAME_STAR_PLAY.value(list.sumOf { if (it.isFinish) it.starNum else 0 } + AppConfigUtil.GAME_STAR_DOUBLE.value<Int>())
                // Spendable stars are earned minus spent: with PLAY 10 and USER 4 the title row
                // gets 6.
                title.titleStarNum = AppConfigUtil.GAME_STAR_PLAY.value() - AppConfigUtil.GAME_STAR_USER.value()
                return list
            }

            override fun onUIThread(t: MutableList<ImageInfo>) {
                // The list is replaced on the UI thread, after the IO work, so the adapter never
                // sees a half-built list.
                items.clear()
                items.addAll(t)
                adapter.notifyDataSetChanged()
                setLoadingData(false)
                findViewById<StarLayout>(R.id.starLayout).apply {
                    setStar(t[0].titleStarNum.toString())
                    loadItems()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Back from following: the level offered for the follow is unlocked.
        if (pendingFollowPosition >= 0) {
            // getOrNull skips the update if the stored position no longer falls inside the list.
            // Marking the level bought and then reloading recomputes its lock through the rule in
            // onLoadData.
            items.getOrNull(pendingFollowPosition)?.let { ResDao.markBought(it.code) }
            // Reset before reloading so the unlock runs once per follow.
            pendingFollowPosition = -1
            onLoadData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && (requestCode == REQUEST_GAME || requestCode == REQUEST_PK)) {
            onLoadData()
        }
    }

    override fun onBackPressed() {
        val launcher = findViewById<PKLauncher2Layout>(R.id.pkLauncherAnimView)
        // While the PK launcher is visible, Back closes it instead of leaving the activity.
        if (launcher.visibility == View.VISIBLE) {
            // The bar goes back to Levels, which shows the level page alone.
            findViewById<PKBannerView>(R.id.pkBannerView).goTo(1)
            // The launcher fades to 0, and PkLauncherHideListener makes it INVISIBLE when the fade
            // ends.
            launcher.animate().alpha(0f).setListener(PkLauncherHideListener(this))
        } else {
            super.onBackPressed()
        }
    }

    /** First run: the tutorial; otherwise the sale offer, which decides itself whether it shows. */
    fun tryShowTutorialOf() {
        // The tutorial flag is checked first, so the sale dialog is considered only when no
        // tutorial opens.
        if (AppConfigUtil.IS_Tutorial.value()) {
            startActivity(TutorialActivity::class.java)
        } else if (AppConfigUtil.IS_SALE_DIALOG_SHOW.value()) {
            DiscountOfferDialog(this).show()
        }
    }

    /** The navigation bar's tabs: PK runs the mode selection; Levels and Stars show their page and hide the other. */
    private fun onBannerItemOf(position: Int) {
        // Position 0 is the PK tab and goes to mode selection instead of switching pages.
        if (position == 0) return onPkModeSelectOf()
        // Position 2 shows the star layout and hides the level grid; any other position does the
        // reverse.
        val (shown, hidden) = if (position == 2) R.id.starLayout to R.id.conIndex else R.id.conIndex to R.id.starLayout
        // Clearing the listener matters because a ViewPropertyAnimator keeps its listener. Without
        // it, a hide listener left from onPkModeSelectOf would make the view INVISIBLE again when
        // this fade-in ends.
        findViewById<View>(shown).apply { visibility = View.VISIBLE; animate().alpha(1f).setListener(null) }
        findViewById<View>(hidden).visibility = View.INVISIBLE
    }

    /** Online PK opens after pkUnlockLevel completed levels; until then the progress shows. */
    fun onPkModeSelectOf() {
        // Example: with 9 completed levels the progress dialog shows; with 10 the launcher opens.
        if (AppConfigUtil.GAME_COMPLETE_NUM.value() < pkUnlockLevel) {
            PkOnlineProgressDialog(this).show()
            return
        }
        findViewById<PKLauncher2Layout>(R.id.pkLauncherAnimView).apply {
            // Alpha is set to 0 before the view becomes visible, so the launcher fades in rather
            // than flashing on at full opacity.
            alpha = 0f
            visibility = View.VISIBLE
            resume()
            animate().alpha(1f).setListener(null)
        }
        // Both pages fade out together, and each becomes INVISIBLE through its own end listener.
        findViewById<ConstraintLayout>(R.id.conIndex).animate().alpha(0f).setListener(ConIndexHideListener(this))
        findViewById<StarLayout>(R.id.starLayout).animate().alpha(0f).setListener(StarLayoutHideListener(this))
    }

    private fun onItemClickOf(holder: IndexAdapter.Holder, info: ImageInfo, position: Int) {
        // The title row has no action.
        if (info.type == ImageInfo.TYPE_TITLE) return
        if (!info.isLock) {
            openGameForItemOf(holder, info, position)
        } else if (info.lockType == 3) {
            UnlockDialog(this).apply {
                setOnTJDialogListener(UnlockDialogListener(this@IndexActivity, position, holder, info))
                show()
                setContent(getString(com.ixtafen.love.poly.cn.R.string.index_unlock_follow))
            }
        } else {
            VideoTipDialog(this).apply {
                setOnTJDialogListener(VideoVipDialogListener(this@IndexActivity, holder, info, position))
                showWithVideo(com.ixtafen.love.poly.cn.R.string.index_unlock_title, com.ixtafen.love.poly.cn.R.string.index_unlock_video)
            }
        }
    }

    /** A rewarded video unlocks the level and opens it. */
    fun onItemUnlockClickOf(holder: IndexAdapter.Holder, info: ImageInfo, position: Int) {
        // Only a successful video changes anything. On failure the level stays locked and no game
        // opens.
        IxtafenAd.showVideo(this, "unlock_level") { _, isSuccess ->
            if (isSuccess) {
                // The bought state is saved in ResDao and the in-memory flags are updated, so this
                // row acts as unlocked before any reload.
                ResDao.markBought(info.code)
                info.isBuy = true
                info.isLock = false
                ShowVideoResultUnlock(this, holder, info, position).invoke()
            }
        }
    }

    fun openGameForItemOf(holder: IndexAdapter.Holder, info: ImageInfo, position: Int) {
        // Level numbers are 1-based (info.position + 1). A RESULT_OK return under REQUEST_GAME
        // reloads the grid.
        GameActivity.startLevel(
            this, REQUEST_GAME, info.position + 1, info.resPath, info.code, info.isFinish,
            info.isTip, false, info.starNum, false, info.playNum, info.completeNum
        )
    }
    /**
     * Adapts a plain lambda to TJAnimatorListener so it runs when an animation ends.
     */
    private class AnimationEndListener(
        private val onEnd: () -> Unit
    ) : TJAnimatorListener {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            onEnd()
        }
    }

    private class StarLayoutHideListener(private val activity: IndexActivity) : TJAnimatorListener {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            activity.findViewById<StarLayout>(R.id.starLayout).visibility = View.INVISIBLE
        }
    }

    private class ConIndexHideListener(private val activity: IndexActivity) : TJAnimatorListener {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            activity.findViewById<ConstraintLayout>(R.id.conIndex).visibility = View.INVISIBLE
        }
    }

    private class PkLauncherHideListener(
        private val activity: IndexActivity
    ) : TJAnimatorListener {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            activity.findViewById<PKLauncher2Layout>(R.id.pkLauncherAnimView).apply {
                visibility = android.view.View.INVISIBLE
            }
        }
    }

    /**
     * Second half of the PK button press: scales the button back to full size, then chains
     * InitView9AnimateEnd.
     */
    private class InitView9Animate(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.findViewById<android.widget.RelativeLayout>(R.id.rlPkStart).animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(280)
                .addEndAction(InitView9AnimateEnd(activity))
        }
    }

    /**
     * Runs PK mode selection once the press animation has finished.
     */
    private class InitView9AnimateEnd(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.onPkModeSelectOf()
        }
    }

    /**
     * Registers the launcher page; PageControlLayout calls the given load action when that page is
     * done.
     */
    private class InitView14Action(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.findViewById<PageControlLayout>(R.id.pageControlLayout)
                .addPage(LauncherPage::class.java, InitView14LoadAction(activity))
        }
    }

    /**
     * setLoadable(true) must come before onLoadData, or the load returns at its gate. The page
     * control is hidden so the grid shows beneath it.
     */
    private class InitView14LoadAction(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.setLoadingData(true)
            activity.findViewById<PageControlLayout>(R.id.pageControlLayout).visibility = View.GONE
            activity.setLoadable(true)
            activity.onLoadData()
            EventTracker.setGlobalProperty("area_id", "levels")
            activity.tryShowTutorialOf()
        }
    }

    /**
     * Adds a launcher page whose load action, InitView15LoadAction, does the same steps as
     * InitView14LoadAction.
     */
    private class InitView15Action(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.findViewById<PageControlLayout>(R.id.pageControlLayout)
                .addPage(LauncherPage::class.java, InitView15LoadAction(activity))
        }
    }

    /**
     * Same order as InitView14LoadAction: mark loading, hide the page control, open the gate,
     * load, set the area property, then try the tutorial.
     */
    private class InitView15LoadAction(private val activity: IndexActivity) : () -> Unit {
        override fun invoke() {
            activity.setLoadingData(true)
            activity.findViewById<PageControlLayout>(R.id.pageControlLayout).visibility = View.GONE
            activity.setLoadable(true)
            activity.onLoadData()
            EventTracker.setGlobalProperty("area_id", "levels")
            activity.tryShowTutorialOf()
        }
    }

    /**
     * Callback that does nothing.
     */
    private object InitView16Noop : () -> Unit {
        override fun invoke() = Unit
    }

    private class InterstitialCloseNoop : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * Logs the DIALOG_BUY_AD Adjust token when run.
     */
    private class InterstitialCloseAdjust : () -> Unit {
        override fun invoke() {
            AdjustUtil.logToken(AdjustUtil.Token.DIALOG_BUY_AD)
        }
    }

    private class ShowAdNoop : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * Logs the DIALOG_BUY_IMAGE Adjust token when run.
     */
    private class ShowVideoResultAdjust : () -> Unit {
        override fun invoke() {
            AdjustUtil.logToken(AdjustUtil.Token.DIALOG_BUY_IMAGE)
        }
    }

    private class ShowVideo3ResultNoop : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * Opens the stored level for the stored row when invoked.
     */
    private class ShowVideo3ResultUnlock(
        private val activity: IndexActivity,
        private val holder: IndexAdapter.Holder,
        private val info: com.ixtafen.order.poly360.model.list.ImageInfo,
        private val position: Int
    ) : () -> Unit {
        override fun invoke() {
            activity.openGameForItemOf(holder, info, position)
        }
    }

    /**
     * Runs after a successful video unlock and opens the level that was just unlocked.
     */
    private class ShowVideoResultUnlock(
        private val activity: IndexActivity,
        private val holder: IndexAdapter.Holder,
        private val info: com.ixtafen.order.poly360.model.list.ImageInfo,
        private val position: Int
    ) : () -> Unit {
        override fun invoke() {
            activity.openGameForItemOf(holder, info, position)
        }
    }

    private class UnlockDialogListener(
        private val activity: IndexActivity,
        private val position: Int,
        private val holder: IndexAdapter.Holder,
        private val info: com.ixtafen.order.poly360.model.list.ImageInfo
    ) : OnTJDialogListener {
        /**
         * Continue stores the row for onResume, logs the unlock type and returns 1. Cancel starts
         * the video unlock instead. Every other button returns 0.
         */
        override fun onTJClick(view: android.view.View): Int {
            if (view.id == R.id.fw_dialog_win_bt_continue) {
                activity.setPendingFollowPosition(position)
                EventUtil.logEvent(activity, "res_unlock_type", mapOf("type" to "facebook"))
                return 1
            }
            if (view.id == R.id.fw_dialog_win_bt_cancel) {
                activity.onItemUnlockClickOf(holder, info, position)
            }
            return 0
        }
    }

    private class VideoVipDialogListener(
        private val activity: IndexActivity,
        private val holder: IndexAdapter.Holder,
        private val info: com.ixtafen.order.poly360.model.list.ImageInfo,
        private val position: Int
    ) : OnTJDialogListener {
        /**
         * The video button runs the rewarded-video unlock and the VIP button opens the shop; the
         * result is 0 in either case.
         */
        override fun onTJClick(view: android.view.View): Int {
            when (view.id) {
                R.id.llVideo -> activity.onItemUnlockClickOf(holder, info, position)
                R.id.llVip -> activity.startActivity(ShopActivity::class.java)
            }
            return 0
        }
    }

    /**
     * Sale dialog that keeps the base button behavior and also logs DISCOUNT_CANCEL when it is
     * closed.
     */
    private class DiscountOfferDialog(
        activity: com.cyvanix.framework.base.BaseActivity
    ) : SaleDialog(activity) {
        override fun onBtContinueClick(v: android.view.View) {
            super.onBtContinueClick(v)
        }

        override fun onBtCloseClick(v: android.view.View) {
            super.onBtCloseClick(v)
            AdjustUtil.logToken(AdjustUtil.Token.DISCOUNT_CANCEL)
        }
    }

    /**
     * Dialog listener that returns 0 for every click.
     */
    private class EmptyDialogListener : OnTJDialogListener {
        override fun onTJClick(view: android.view.View): Int = 0
    }

    /**
     * Dialog listener that matches no view id and returns 0 for every click.
     */
    private class NoopDialogListener : OnTJDialogListener {
        override fun onTJClick(view: android.view.View): Int {
            when (view.id) {
            }
            return 0
        }
    }
}
