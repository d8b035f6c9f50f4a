/*
 * A five-row leaderboard view. It inflates ranking_layout and keeps a list of RankingInfo entries,
 * and each entry is tied to a fixed row slot by its own index field. Binding fills that row's
 * background, score, avatar, name and ordinal badge. setData replaces the list and binds every
 * row. increaseScore adds one point to an entry, sorts a copy of the list by score and then time,
 * and has each entry animate its row to its new rank. Rows start transparent until
 * scheduleEntranceAnimation slides them in.
 */
package com.ixtafen.order.poly360.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.utils.pk.Player
import com.ixtafen.order.poly360.utils.setEndAction
import com.makeramen.roundedimageview.RoundedImageView
import com.cyvanix.framework.utils.ImageDownloader
import com.cyvanix.framework.utils.Tools
import com.cyvanix.framework.utils.cleanAnimListener

@SuppressLint("SetTextI18n")
class RankingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    /**
     * Entries are matched to rows through RankingInfo.index, not through their position in this
     * list. Index must be 0 to 4, because every view array below holds exactly five elements.
     */
    private val mutableData: MutableList<RankingInfo> = mutableListOf()
    /**
     * A read-only view of the same backing list. Callers cannot add or remove entries, but
     * increaseScore still changes the entries themselves through it.
     */
    val data: List<RankingInfo>
        get() = mutableData
    /**
     * The horizontal step per rank, as a fraction of row width. For a 400px-wide row at rank 3,
     * the offset is baseTranslationX + 400 * 0.02 * 2 = base + 16px.
     */
    private val translationRatio = 0.02f
    /**
     * In the layout editor preview this is 0, so Tools.dpToPx is not called there.
     */
    private val baseTranslationX = if (isInEditMode) {
        0f
    } else {
        Tools.dpToPx(17.5f)
    }


    /**
     * These lazy lookups only work after init has inflated the layout. Position k in each array
     * belongs to row k+1.
     */
    private val conLayoutArray by lazy {
        arrayOf<ConstraintLayout>(
            findViewById(R.id.conLayout1),
            findViewById(R.id.conLayout2),
            findViewById(R.id.conLayout3),
            findViewById(R.id.conLayout4),
            findViewById(R.id.conLayout5)
        )
    }
    private val llBgArray by lazy {
        arrayOf<LinearLayoutCompat>(
            findViewById(R.id.llBg1),
            findViewById(R.id.llBg2),
            findViewById(R.id.llBg3),
            findViewById(R.id.llBg4),
            findViewById(R.id.llBg5)
        )
    }
    private val tvCompleteNumArray by lazy {
        arrayOf<TextView>(
            findViewById(R.id.tvCompleteNum1),
            findViewById(R.id.tvCompleteNum2),
            findViewById(R.id.tvCompleteNum3),
            findViewById(R.id.tvCompleteNum4),
            findViewById(R.id.tvCompleteNum5)
        )
    }
    private val ivHeadIconArray by lazy {
        arrayOf<RoundedImageView>(
            findViewById(R.id.ivHeadIcon1),
            findViewById(R.id.ivHeadIcon2),
            findViewById(R.id.ivHeadIcon3),
            findViewById(R.id.ivHeadIcon4),
            findViewById(R.id.ivHeadIcon5)
        )
    }
    private val tvNameArray by lazy {
        arrayOf<TextView>(
            findViewById(R.id.tvName1),
            findViewById(R.id.tvName2),
            findViewById(R.id.tvName3),
            findViewById(R.id.tvName4),
            findViewById(R.id.tvName5)
        )
    }
    private val llRankArray by lazy {
        arrayOf<LinearLayoutCompat>(
            findViewById(R.id.llRank1),
            findViewById(R.id.llRank2),
            findViewById(R.id.llRank3),
            findViewById(R.id.llRank4),
            findViewById(R.id.llRank5)
        )
    }
    private val tvRankAArray by lazy {
        arrayOf<TextView>(
            findViewById(R.id.tvRankA1),
            findViewById(R.id.tvRankA2),
            findViewById(R.id.tvRankA3),
            findViewById(R.id.tvRankA4),
            findViewById(R.id.tvRankA5)
        )
    }
    private val tvRankBArray by lazy {
        arrayOf<TextView>(
            findViewById(R.id.tvRankB1),
            findViewById(R.id.tvRankB2),
            findViewById(R.id.tvRankB3),
            findViewById(R.id.tvRankB4),
            findViewById(R.id.tvRankB5)
        )
    }
    /**
     * Kept as a Lazy object, not a delegate, so init can force it. Setting the default image size
     * to the avatar dimension configures the shared downloader before any load.
     */
    private val imageDownloaderLazy = lazy {
        ImageDownloader.getInstance().apply {
            val size = resources.getDimension(R.dimen.pk_online_matching_head_size).toInt()
            setDefaultImgSize(size, size)
        }
    }
    init {
        // Forces the downloader to be created and sized before inflation and before any bindItem
        // call.
        imageDownloaderLazy.value

        inflate(context, R.layout.ranking_layout, this)
        // Rows stay hidden until playEntranceAnimation sets alpha back to 1.
        findViewById<View>(R.id.conLayout1).alpha = 0f
        findViewById<View>(R.id.conLayout2).alpha = 0f
        findViewById<View>(R.id.conLayout3).alpha = 0f
        findViewById<View>(R.id.conLayout4).alpha = 0f
        findViewById<View>(R.id.conLayout5).alpha = 0f
    }

    /**
     * A higher score sorts first. On equal scores, the earlier time sorts first. For example, (5,
     * t=200) against (5, t=100) returns a positive value, so the t=100 entry ranks ahead.
     */
    private fun compareByRank(a: RankingInfo, b: RankingInfo): Int {
        return if (a.score == b.score) a.time.compareTo(b.time)
        else b.score.compareTo(a.score)
    }

    private fun bindAll() {
        mutableData.forEach {
            bindItem(it)
        }
    }

    /**
     * Styling uses the stored rank field, not the list order. A rank outside 1 to 5 matches no
     * when branch, so the badge suffix and colours stay as they were from the last bind.
     */
    private fun bindItem(data: RankingInfo) {
        val i = data.index
        // bind bg
        if (data.rank == 1) {
            llBgArray[i].setBackgroundResource(R.drawable.pk_onlin_item_bg_on)
        } else {
            llBgArray[i].setBackgroundResource(R.drawable.pk_onlin_item_bg_off)
        }
        // bind score
        tvCompleteNumArray[i].text = data.score.toString()
        // bind head icon
        if (data.player.headIconType == 1) {
            imageDownloaderLazy.value.load(data.player.headIconUrl, ivHeadIconArray[i])
        } else {
            imageDownloaderLazy.value.load(data.player.headIconPath, ivHeadIconArray[i])
        }

        // bind name
        tvNameArray[i].text = data.player.name.toString()
        // bind rank
        // number
        tvRankAArray[i].text = data.rank.toString()
        // bind not ranking icon
        if (data.score == 0) llRankArray[i].visibility = View.INVISIBLE
        else llRankArray[i].visibility = View.VISIBLE
        // text
        when (data.rank) {
            1 -> {
                llRankArray[i].setBackgroundResource(R.drawable.pk_ranking_st_bg)
                tvRankBArray[i].text = "st"
                tvRankAArray[i].setTextColor(Color.parseColor("#C76A00"))
                tvRankBArray[i].setTextColor(Color.parseColor("#C76A00"))
                tvNameArray[i].setTextColor(Color.parseColor("#3F2A76"))
                tvCompleteNumArray[i].setTextColor(Color.parseColor("#3F2A76"))
            }
            2 -> {
                llRankArray[i].setBackgroundResource(R.drawable.pk_ranking_nd_bg)
                tvRankBArray[i].text = "nd"
                tvRankAArray[i].setTextColor(Color.parseColor("#575E66"))
                tvRankBArray[i].setTextColor(Color.parseColor("#575E66"))
                tvNameArray[i].setTextColor(Color.WHITE)
                tvCompleteNumArray[i].setTextColor(Color.WHITE)
            }
            3 -> {
                llRankArray[i].setBackgroundResource(R.drawable.pk_ranking_rd_bg)
                tvRankBArray[i].text = "rd"
                tvRankAArray[i].setTextColor(Color.parseColor("#6E3D16"))
                tvRankBArray[i].setTextColor(Color.parseColor("#6E3D16"))
                tvNameArray[i].setTextColor(Color.WHITE)
                tvCompleteNumArray[i].setTextColor(Color.WHITE)
            }
            4, 5 -> {
                llRankArray[i].setBackgroundResource(R.drawable.pk_ranking_th_bg)
                tvRankBArray[i].text = "th"
                tvRankAArray[i].setTextColor(Color.WHITE)
                tvRankBArray[i].setTextColor(Color.WHITE)
                tvNameArray[i].setTextColor(Color.WHITE)
                tvCompleteNumArray[i].setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Here index is a position in the data list, not RankingInfo.index. The new timestamp means
     * that, among tied scores, the entry that scored last ranks below the others.
     */
    fun increaseScore(index: Int) {
        data[index].apply {
            score++
            time = System.currentTimeMillis()
        }
        // Sorting a copy leaves mutableData in its original order, so later increaseScore
        // positions still point at the same entries. Each entry gets its 1-based rank from its
        // sorted position.
        mutableData.toMutableList().sortedWith(::compareByRank).forEachIndexed { i, info ->
            info.animateToRank(i + 1)
        }
    }

    /**
     * Entries are bound with the index and rank values they already carry. Nothing is sorted or
     * renumbered here.
     */
    fun setData(ranks: List<RankingInfo>) {
        mutableData.clear()
        mutableData.addAll(ranks)
        bindAll()
    }

    private fun playEntranceAnimation() {
        // Starting at the view's own width puts every row just past the right edge before it
        // slides in.
        val startX = width.toFloat()
        findViewById<View>(R.id.conLayout1).run {
            translationX = startX
        }
        findViewById<View>(R.id.conLayout2).run {
            translationX = startX
        }
        findViewById<View>(R.id.conLayout3).run {
            translationX = startX
        }
        findViewById<View>(R.id.conLayout4).run {
            translationX = startX
        }
        findViewById<View>(R.id.conLayout5).run {
            translationX = startX
        }
        findViewById<View>(R.id.conLayout1).alpha = 1f
        findViewById<View>(R.id.conLayout2).alpha = 1f
        findViewById<View>(R.id.conLayout3).alpha = 1f
        findViewById<View>(R.id.conLayout4).alpha = 1f
        findViewById<View>(R.id.conLayout5).alpha = 1f
        // Each row's target uses conLayout1's width with factor 4, the offset for rank 5, so all
        // rows land at the same X. Start delays of 180ms apart make them arrive one after another.
        findViewById<View>(R.id.conLayout1).animate().translationX(
            baseTranslationX + findViewById<View>(R.id.conLayout1).width * translationRatio * 4
        )
        findViewById<View>(R.id.conLayout2).animate().setStartDelay(180L).translationX(
            baseTranslationX + findViewById<View>(R.id.conLayout1).width * translationRatio * 4
        )
        findViewById<View>(R.id.conLayout3).animate().setStartDelay(360L).translationX(
            baseTranslationX + findViewById<View>(R.id.conLayout1).width * translationRatio * 4
        )
        findViewById<View>(R.id.conLayout4).animate().setStartDelay(540L).translationX(
            baseTranslationX + findViewById<View>(R.id.conLayout1).width * translationRatio * 4
        )
        findViewById<View>(R.id.conLayout5).animate().setStartDelay(720L).translationX(
            baseTranslationX + findViewById<View>(R.id.conLayout1).width * translationRatio * 4
        )
    }

    /**
     * Posting defers the animation until after layout, so width and the row widths are measured
     * rather than 0.
     */
    fun scheduleEntranceAnimation() {
        post {
            playEntranceAnimation()
        }
    }

    /**
     * Declared inner so each entry can reach the enclosing view's row arrays, resources, offsets
     * and bindItem.
     */
    inner class RankingInfo() {
        var player = Player(0L)
        var score = 0
        var rank = 0
        var index = 0
        /**
         * The timestamp of the last score, used only as the tie-breaker in compareByRank.
         */
        var time = 0L

        /**
         * Moves this entry's row from its fixed slot to the slot of targetRank, and updates rank
         * and bindings along the way.
         */
        fun animateToRank(targetRank: Int) {
            val layout = conLayoutArray[index]
            // vertical offset from this item's own slot to the slot of the target rank
            val dy = (targetRank - index - 1) * (layout.height.toFloat() + resources.getDimension(R.dimen.app_margin_s))
            // Clearing listeners and cancelling stops an earlier animation's end action from
            // running later and overwriting rank with an old target.
            layout.animate().cleanAnimListener().cancel()
            // When the rank is unchanged, there is no fade. The row is rebound to show the new
            // score and then settles into its position.
            if (rank == targetRank) {
                bindItem(this)
                layout.animate().setStartDelay(0).translationY(dy).translationX(
                    baseTranslationX + layout.width * translationRatio * (targetRank - 1)
                )
                    .setEndAction {
                    }.start()
                return
            }
            // A scoring row fades to half opacity. It only takes its new rank and rebinds once the
            // fade ends, then fades back while moving on both axes.
            if (score > 0) {
                layout.animate().setStartDelay(0).alpha(0.5f)
                    .setEndAction {
                        rank = targetRank
                        bindItem(this)
                        layout.animate().setStartDelay(0).alpha(1f).translationY(dy).translationX(
                            baseTranslationX + layout.width * translationRatio * (targetRank - 1)
                        )
                            .setEndAction {
                            }.start()
                    }.start()
            } else {
                // With score 0, the row only moves vertically. Its X position is left as it was.
                layout.animate().setStartDelay(0).alpha(0.5f)
                    .setEndAction {
                        rank = targetRank
                        bindItem(this)
                        layout.animate().setStartDelay(0).alpha(1f).translationY(dy)
                            .setEndAction {
                            }.start()
                    }.start()
            }
        }
    }
}
