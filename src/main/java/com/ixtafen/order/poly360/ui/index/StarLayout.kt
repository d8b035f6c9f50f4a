/*
 * Shows a two-column list of image entries that is built on a background thread and then shaped on
 * the UI thread. loadItems reads resources and keeps a full-width header, plus the finished or
 * bought entries when a subscription exists. It then adds a type 2 entry at index 1 or a trailing
 * type 6 entry, depending on the subscription, and posts a flag to the adapter saying whether any
 * unfinished, unbought entry exists. Taps on the buy button and on the type 6 entry go to
 * onListener, and a decoration spaces the cards using the size of items.
 */
package com.ixtafen.order.poly360.ui.index

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.adapter.StarAdapter
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.listener.OnTJHolderItemClickListener
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.RxJavaUtil
import com.cyvanix.framework.utils.Tools
import dao.ResDao

class StarLayout : RelativeLayout {
    /**
     * Replaced in place by loadItems; SpacingDecoration reads its size for bottom margins.
     */
    private val items = mutableListOf<ImageInfo>()
    private val adapter = StarAdapter(items)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int)
            : super(context, attr, defStyleAttr) {
        inflate(context, R.layout.index_star_layout, this)
        val rcv: BaseRecyclerView = findViewById(R.id.recyclerView)
        rcv.toGridView(2)
        rcv.setSpanSizeConfig(items)
        rcv.adapter = adapter
        rcv.addItemDecoration(SpacingDecoration())
        // Clicks on tvBuy are routed to BuyClickListener.
        adapter.setOnTJHolderItemIdClickListener(BuyClickListener(), R.id.tvBuy)
        adapter.setOnItemClickListener(ItemClickListener())
    }

    /**
     * When unset, buy and bottom-entry taps do nothing.
     */
    var onListener: StarActionListener? = null

    fun setStar(txt: String) {
        adapter.setTipText(txt)
        // A full refresh after the tip text changes.
        adapter.notifyDataSetChanged()
    }

    interface StarActionListener {
        fun onBuyClick()
        fun onBottomItemClick()
    }

    fun loadItems() {
        RxJavaUtil.runOnIOToUI(object : RxJavaUtil.RxTask<MutableList<ImageInfo>>() {
            override fun onUIThread(t: MutableList<ImageInfo>) {
                // With a subscription, the type 2 entry goes after the header only when the list
                // already has more than the header. Without one, the type 6 entry is appended
                // after the header, which gives two entries.
                if (IndexActivity.hasSubs()) {
                    if (t.size > 1) {
                        t.add(1, ImageInfo().apply {
                            type = 2
                            spanSize = 2
                        })
                    }
                } else {
                    t.add(ImageInfo().apply {
                        type = 6
                        spanSize = 2
                    })
                }
                // Clear-then-addAll keeps the same list object that was passed to StarAdapter.
                items.clear()
                items.addAll(t)
                adapter.notifyDataSetChanged()
            }

            override fun onIOThreadBack(): MutableList<ImageInfo> {
                val newList = mutableListOf<ImageInfo>()
                newList += ImageInfo().apply {
                    type = 1
                    spanSize = 2
                }
                var hasCard = false
                // Entries that are neither finished nor bought are never listed and only set
                // hasCard; the rest are listed as one-column cards, and only with a subscription.
                ResDao.getList(4).forEachIndexed { index, res ->
                    ImageInfo().apply {
                        toImageInfo(res, 0, index)
                        if (!isFinish && !isBuy) {
                            hasCard = true
                        } else {
                            if (IndexActivity.hasSubs()) {
                                spanSize = 1
                                newList += this
                            }
                        }
                    }
                }
                // This runs on the IO thread, so the flag update is posted to the main thread;
                // handler is null when the view is not attached, and then the flag is not updated.
                handler?.post {
                    adapter.setIsNoCard(!hasCard)
                    adapter.notifyItemChanged(0)
                }
                return newList
            }
        })
    }

    private inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacing = Tools.dpToPx(16)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (IndexActivity.hasSubs()) {
                // Subtracting 2 skips the header and the type 2 entry, so cards count from 0 and
                // even positions fall in the left column.
                val position = parent.getChildAdapterPosition(view) - 2
                // 前两项不设间距
                if (position < 0) return
                // 上间距
                outRect.top = spacing
                // 左右间距
                if (position % 2 == 0) {
                    // The outer edge gets full spacing and the inner edge half, so two neighbours
                    // add up to one full gap between the columns.
                    outRect.left = spacing
                    outRect.right = spacing / 2
                } else {
                    outRect.right = spacing
                    outRect.left = spacing / 2
                }
                // 下间隔
                if ((items.size - 2) % 2 == 0) {
                    if (position >= items.size - 4) {
                        outRect.bottom = Tools.dpToPx(65)
                    }
                } else {
                    if (position >= items.size - 3) {
                        outRect.bottom = Tools.dpToPx(65)
                    }
                }
            } else {
                // Without a subscription, only the type 6 entry gets bottom space. The row's own
                // type is read, as the list may already hold the next load during a layout.
                if (parent.getChildViewHolder(view).itemViewType == 6) {
                    outRect.bottom = Tools.dpToPx(125)
                }
            }
        }
    }

    private inner class BuyClickListener : OnTJHolderItemClickListener<ImageInfo> {

        override fun onClick(v: View, item: ImageInfo, position: Int) {
            // Repeats the id check that was made when the listener was registered.
            if (v.id == R.id.tvBuy) {
                onListener?.onBuyClick()
            }
        }
    }

    private inner class ItemClickListener : BaseRecyclerAdapter.OnItemClickListener<StarAdapter.Holder, ImageInfo> {
        override fun onItemClick(holder: StarAdapter.Holder, item: ImageInfo, position: Int) {
            // Only the type 6 entry is forwarded; taps on other rows are ignored.
            if (item.type == 6) {
                onListener?.onBottomItemClick()
            }
        }
    }
}
