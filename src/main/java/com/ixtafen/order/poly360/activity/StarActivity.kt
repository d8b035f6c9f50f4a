/*
 * Shows a two-column grid of star-locked levels and lets the player spend stars to unlock one.
 * onLoadData builds the rows off the UI thread: a full-width header at index 0, then only levels
 * already finished or bought, plus a full-width type-2 row at index 1 when any level follows.
 * Tapping the buy button compares the star balance with a cost of 30. It then either offers up to
 * four random locked levels in MagicCardDialog or shows StarTipDialog. Choosing a card charges the
 * stars, opens the level in GameActivity and reloads the list; a successful result from the game
 * reloads it again.
 */
package com.ixtafen.order.poly360.activity

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.adapter.StarAdapter
import com.ixtafen.order.poly360.base.AppActivity
import com.ixtafen.order.poly360.dialog.BaseDialog
import com.ixtafen.order.poly360.dialog.MagicCardDialog
import com.ixtafen.order.poly360.dialog.StarTipDialog
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.utils.AdjustUtil
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.listener.OnTJDialogListener
import com.cyvanix.framework.listener.OnTJHolderItemClickListener
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.RxJavaUtil
import com.cyvanix.framework.utils.Tools
import dao.ResDao
import java.util.Locale

class StarActivity: AppActivity(){

    companion object{
        /**
         * Request code passed to GameActivity.startLevel; onActivityResult reloads only for
         * results that carry this code.
         */
        private const val REQUEST_CODE = 101
    }


    /**
     * Backing list shared by the adapter and setSpanSizeConfig; it is replaced only in onUIThread,
     * followed by notifyDataSetChanged.
     */
    private val items = ArrayList<ImageInfo>()
    private val adapter = StarAdapter(items)
    private lateinit var starTipDialog: StarTipDialog
    private lateinit var buyDialog: MagicCardDialog
    private lateinit var starCountText: String


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            onLoadData()
        }
    }

    override fun onInitView() {
        setContentView(R.layout.star_activity_layout)
        // Two columns; each row sets spanSize 2 or 1 in items, which is also handed to
        // setSpanSizeConfig.
        findViewById<BaseRecyclerView>(R.id.recyclerView).toGridView(2)
        findViewById<BaseRecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingDecoration())
        findViewById<BaseRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<BaseRecyclerView>(R.id.recyclerView).setSpanSizeConfig(items)
        adapter.setOnItemClickListener(ItemClickListener())
        // The buy button is a view inside a row, so it is routed to BuyClickListener by its id and
        // not through the row click.
        adapter.setOnTJHolderItemIdClickListener(BuyClickListener(),R.id.tvBuy)
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tvTitle).setText(R.string.star_activity_title)

        starTipDialog = StarTipDialog(this)
        buyDialog = object : MagicCardDialog(this){
            override fun onCardPicked() {
                // Fades out the title and grid while a card is picked; onResume fades them back in
                // when the activity returns to the front.
                this@StarActivity.findViewById<RelativeLayout>(R.id.rlTitle).animate().alpha(0f)
                this@StarActivity.findViewById<BaseRecyclerView>(R.id.recyclerView).animate().alpha(0f)
            }

            override fun onCardChosen(info: ImageInfo) {
                // Charges 30 stars by raising the spent counter; the balance is GAME_STAR_PLAY
                // minus GAME_STAR_USER, so it drops by 30.
                AppConfigUtil.GAME_STAR_USER.value(AppConfigUtil.GAME_STAR_USER.value() + 30)
                this@StarActivity.adapter.notifyItemChanged(0)
                openGame(info)
                // Reloads so the newly bought level shows among the visible rows.
                onLoadData()
            }
        }
        // Uses the same cost of 30 as the buy check and the charge in onCardChosen; the formatted
        // text goes to the adapter for the header.
        starCountText = String.format(Locale.getDefault(), getString(R.string.star_activity_34_stars),30)
        adapter.setTipText(starCountText)

        AdjustUtil.sendToken(AdjustUtil.Token.STAR_IC_CLICK_1, true, 1)
        AdjustUtil.sendToken(AdjustUtil.Token.STAR_IC_CLICK_3, true, 3)
        AdjustUtil.sendToken(AdjustUtil.Token.STAR_IC_CLICK_5, true, 5)
    }

    override fun onLoadData() {
        RxJavaUtil.runOnIOToUI(object :RxJavaUtil.RxTask<List<ImageInfo>>(){
            override fun onIOThreadBack(): List<ImageInfo> {
                // Built on the IO thread and handed to onUIThread, which casts it to MutableList
                // and inserts into it, so it has to be a mutable ArrayList.
                val list =ArrayList<ImageInfo>()

                val info = ImageInfo()
                info.type = 1
                info.spanSize = 2
                list.add(info)

                // Set when any level is neither finished nor bought; such levels are left out of
                // the list.
                var hasHidden = false
                // 4: star-locked levels
                for ((index,res) in ResDao.getList(4).withIndex()){
                    val imageInfo = ImageInfo().toImageInfo(res,0,index)
                    // Example: five levels with two finished, one bought and two locked give the
                    // header plus three levels, and hasHidden is true.
                    if (!imageInfo.isFinish && !imageInfo.isBuy){
                        hasHidden = true
                    }else{
                        imageInfo.spanSize = 1
                        list.add(imageInfo)
                    }
                }

                if (!hasHidden){
                    // This runs on the IO thread, so the adapter change is posted through handler
                    // and not made here.
                    handler.post { refreshStars(this@StarActivity) }
                }
                return list
            }

            private fun refreshStars(activity: StarActivity) {
                // every star level is finished or bought
                activity.adapter.setIsNoCard(true)
                activity.adapter.notifyItemChanged(0)
            }

            override fun onUIThread(t: List<ImageInfo>) {
                @Suppress("NAME_SHADOWING") val t = t as MutableList<ImageInfo>
                // The type-2 row goes in at index 1 only when at least one level follows the
                // header; GridSpacingDecoration skips those first two positions.
                if (t.size > 1){
                    val info = ImageInfo()
                    info.type = 2
                    info.spanSize = 2
                    t.add(1, info)
                }
                items.clear()
                items.addAll(t)
                adapter.notifyDataSetChanged()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        findViewById<RelativeLayout>(R.id.rlTitle).animate().alpha(1f)
        findViewById<BaseRecyclerView>(R.id.recyclerView).animate().alpha(1f)
    }

    private fun openGame(info: ImageInfo){
        // Saves the purchase and also flags the in-memory item, so the row stays clickable before
        // the next reload.
        ResDao.markBought(info.code)
        info.isBuy = true
        adapter.notifyItemChanged(0)
        // The level number is the item's position plus one; the result returns to onActivityResult
        // under REQUEST_CODE.
        GameActivity.startLevel(this
            ,REQUEST_CODE
            ,info.position + 1
            ,info.resPath
            ,info.code
            ,info.isFinish
            ,info.isTip
            ,false
            ,starNum = 0
            ,isStarLock = true
            ,playNum = info.playNum
            ,completeNum = info.completeNum
        )
        overridePendingTransition(R.anim.app_no_activity_transfer_anim_in,R.anim.app_no_activity_transfer_anim_out)
    }


    private fun onBackClicked(view: View){
        // Returns without finishing when Tools.cantOnclik() is true.
        if (Tools.cantOnclik()){
            return
        }
        finish()
    }


    private inner class ItemClickListener: BaseRecyclerAdapter.OnItemClickListener<StarAdapter.Holder, ImageInfo> {
        override fun onItemClick(holder: StarAdapter.Holder, t: ImageInfo, position: Int) {
            // Only type-0 rows that are bought or finished open a game; other rows do nothing.
            if (t.type == 0 && (t.isBuy || t.isFinish)){
                openGame(t)
            }
        }
    }

    private inner class BuyClickListener : OnTJHolderItemClickListener<ImageInfo>{
        override fun onClick(view: View, t: ImageInfo, position: Int) {
            if (Tools.cantOnclik()){
                return
            }
            val allNum = AppConfigUtil.GAME_STAR_PLAY.value()
            val starUse = AppConfigUtil.GAME_STAR_USER.value()
            // Example: 50 earned and 30 spent leaves 20, which is below 30, so the tip dialog is
            // shown.
            val hasNum = allNum - starUse
            adapter.notifyItemChanged(0)
            var dialog : BaseDialog? = null
            if (hasNum >= 30){
                val list = ResDao.getList(4)
                // Shuffled so the up to four cards offered are a random pick from the unfinished
                // levels whose buyState is not 1.
                list.shuffle()
                val unLimitList = ArrayList<ImageInfo>()
                for (info in list){
                    if (!info.isFinish && info.buyState != 1){
                        if (unLimitList.size <4){
                            val temp = ImageInfo().toImageInfo(info,0,0)
                            temp.spanSize = 1
                            unLimitList.add(temp)
                        }else{
                            break
                        }
                    }
                }
                // When no level qualifies, no dialog is shown.
                if (unLimitList.size > 0){
                    dialog = this@StarActivity.buyDialog
                    (dialog as MagicCardDialog).showCards(unLimitList)
                }
                // Returning here means the listener below is attached only on the tip-dialog path.
                return
            }else{
                val strBuilder = String.format(Locale.getDefault(), activity.getString(R.string.star_activity_special_levels),30)
                starTipDialog.setTitleAndContentText(R.string.star_activity_unable_to_exchange,strBuilder)
                    .build()
                    .show()
                dialog = starTipDialog
            }
            if (dialog != null){
                dialog.setOnTJDialogListener(object : OnTJDialogListener{
                    override fun onTJClick(view: View): Int {
                        return 0
                    }
                })
            }
        }
    }
    /**
     * Pads level cells in the grid; the first two adapter positions are the full-width rows and
     * get no offsets.
     */
    private class GridSpacingDecoration: RecyclerView.ItemDecoration() {

        private val spacing = Tools.dpToPx(16)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val listIndex = parent.getChildAdapterPosition(view)
            if (listIndex < 2){
                return
            }
            // Index among level cells: with two spans, position 5 becomes 3, which is column 1 in
            // the second row, so it gets half spacing left, full right, and half top and bottom.
            val adapterIndex = listIndex - 2
            val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
            val column = adapterIndex % spanCount
            // Outer edges get full spacing and inner edges half, so two neighbours leave one full
            // spacing between them; the else branch applies only with more than two spans.
            when(column){
                0->{
                    outRect.left = spacing
                    outRect.right = spacing/2
                }
                spanCount - 1->{
                    outRect.left = spacing/2
                    outRect.right = spacing
                }
                else->{
                    outRect.left = spacing/2
                    outRect.right = spacing/2
                }
            }
            // The first row of cells gets full spacing above it.
            if (adapterIndex < spanCount){
                outRect.top = spacing
                outRect.bottom = spacing/2
            }else{
                outRect.top = spacing/2
                outRect.bottom = spacing/2
            }
        }
    }
}
