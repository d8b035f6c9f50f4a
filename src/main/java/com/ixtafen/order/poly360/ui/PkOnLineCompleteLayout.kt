/*
 * Shows the end-of-round ranking list, awards stars for the player's placing and reveals a
 * continue button that passes taps to onCompleteLayoutListener. The constructor inflates the
 * layout, hides the star row and continue button, and binds the adapter to the shared rankingList.
 * showResult fills and sorts that list and works out the star award from the entry whose index is
 * 0. It then updates the AppConfigUtil star counters and schedules showContinueKit to fade in the
 * button and the star row.
 */
package com.ixtafen.order.poly360.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.adapter.PkOnlineCompleteAdapter
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.ui.BaseRecyclerView

class PkOnLineCompleteLayout : ConstraintLayout {
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * The adapter holds this same list, so the adapter shows whatever is added or sorted here once
     * notifyDataSetChanged is called.
     */
    private val rankingList = mutableListOf<RankingLayout.RankingInfo>()
    private val adapter = PkOnlineCompleteAdapter(rankingList)
    var onCompleteLayoutListener: OnCompleteLayoutListener? = null
    /**
     * 显示继续按钮
     */
    private val showContinueKit = { layout : PkOnLineCompleteLayout ->
        layout.getCachedView(R.id.tvContinue)!!.visibility = VISIBLE
        layout.getCachedView(R.id.tvContinue)!!.animate().alpha(1f)
        layout.getCachedView(R.id.llStar)!!.animate().alpha(1f)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, def: Int) : super(context, attrs, def) {
        inflate(getContext(), com.ixtafen.love.poly.cn.R.layout.pk_online_complete_layout, this)
        getCachedView(R.id.llStar)!!.alpha = 0f
        getCachedView(R.id.tvContinue)!!.alpha = 0f
        (getCachedView(R.id.recyclerView) as BaseRecyclerView).run {
            toListView()
            adapter = this@PkOnLineCompleteLayout.adapter
        }
    }

    fun showResult(list: MutableList<RankingLayout.RankingInfo>){
        rankingList.addAll(list)
        // Sorts by ascending rank; the sort is stable, so entries with equal rank keep their
        // insertion order.
        if(rankingList.size > 1){
            rankingList.sortWith(RankingComparator())
        }
        (getCachedView(R.id.recyclerView) as BaseRecyclerView).startLayoutAnimation()
        getCachedView(R.id.tvContinue)!!.run {
            alpha = 0f
            visibility = INVISIBLE
            setOnClickListener {
                onCompleteLayoutListener?.onComplete()
            }
        }
        // 5 is the fallback when no entry has index 0, and it maps to a star award of 0 below.
        var userIndex = 5
        for (info in rankingList) {
            if(info.index == 0){
                userIndex = info.rank
                break
            }
        }
        // Rank 1 earns 25, rank 2 earns 20 and rank 3 earns 15; any other rank, including the
        // fallback 5, earns nothing and hides the star row.
        val star: Int = when(userIndex){
            1 -> 25
            2 -> 20
            3 -> 15
            else -> 0
        }
        getCachedView(R.id.llStar)!!.run {
            alpha = 0f
            visibility = INVISIBLE
        }
        // handler is null while the layout is detached, and then the 580 ms reveal of the continue
        // button and star row is never posted.
        getCachedView(R.id.llStar)!!.run {
            //强行延时
            this@PkOnLineCompleteLayout.handler?.postDelayed({
                showContinueKit(this@PkOnLineCompleteLayout)
            }, 580L)
            if(star > 0){
                visibility = VISIBLE
                (getCachedView(R.id.tvStar) as TextView).text = "+$star"
                // Only the rank-1 award of 25 exceeds 20, so GAME_STAR_DOUBLE grows by 5 and
                // GAME_STAR_USER drops by 20; for 20 or 15, GAME_STAR_USER drops by the full
                // award.
                if(star > 20){
                    AppConfigUtil.GAME_STAR_DOUBLE.value = AppConfigUtil.GAME_STAR_DOUBLE.value+star-20
                    AppConfigUtil.GAME_STAR_USER.value = AppConfigUtil.GAME_STAR_USER.value-20
                }else{
                    AppConfigUtil.GAME_STAR_USER.value = AppConfigUtil.GAME_STAR_USER.value-star
                }
            }else{
                visibility = GONE
            }
        }
        // Redraws the list after the sort, so the rows appear in rank order.
        adapter.notifyDataSetChanged()
    }

    private class RankingComparator : Comparator<RankingLayout.RankingInfo>{
        override fun compare(
            o1: RankingLayout.RankingInfo,
            o2: RankingLayout.RankingInfo
        ): Int {
            // A lower rank sorts first.
            return compareValues(o1.rank, o2.rank)
        }
    }

    /**
     * Looks each id up once with findViewById and caches the result; an id that is not found
     * returns null, is not cached, and is searched for again on the next call.
     */
    fun getCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    interface OnCompleteLayoutListener{
        fun onComplete()
    }
}
