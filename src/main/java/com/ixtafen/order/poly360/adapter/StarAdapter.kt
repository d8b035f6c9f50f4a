/*
 * Binds a mixed list of ImageInfo rows into a RecyclerView, picking each row's layout from its
 * view type and filling only the views that the row's info.type uses. Type 0 rows show a finished
 * picture from a local file or a lock image. Type 1 rows are a header whose styling follows
 * IndexActivity.isNewUi and whose card section and tip text come from adapter-wide state. Types 3
 * and 4 show a number and a theme's progress. setIsNoCard and setTipText only store that state, so
 * it shows once the rows are bound again.
 */
package com.ixtafen.order.poly360.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.activity.IndexActivity
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.model.list.ThemeInfo
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.base.BaseItemDecoration
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.Tools

import java.util.Locale

@Suppress("DEPRECATION")
class StarAdapter(infoList:List<ImageInfo>) : BaseRecyclerAdapter<StarAdapter.Holder,ImageInfo>(infoList){

    /**
     * When true, type 1 rows hide the flipping-card section; it is read only during binding.
     */
    private var noCard = false
    /**
     * Text put into the star count view of every type 1 row; it stays empty until setTipText runs.
     */
    private var tipText = ""

    override fun onBindViewHolder(holder: Holder, info: ImageInfo, i: Int) {
        if(info.type == 0){
            if(info.isFinish){
                Glide.with(holder.itemView.context).load("file:///${info.imagePath}").into(holder.image)
                // Both views are set on every bind because holders are recycled; INVISIBLE keeps
                // the row's size steady while the lock and the picture swap.
                holder.lockBg.visibility = View.INVISIBLE
                holder.image.visibility = View.VISIBLE
            }else{
                if(info.isBuy){
                    holder.lockBg.setImageResource(R.drawable.img_star_locking)
                }else{
                    holder.lockBg.setImageResource(R.drawable.img_star_locking)
                }
                holder.lockBg.visibility = View.VISIBLE
                holder.image.visibility = View.INVISIBLE
            }
        }else if(info.type == 1){
            // The new UI hides the star count layout and uses the white-on-double button; the old
            // UI shows that layout with the shop button.
            if(IndexActivity.isNewUi()){
                holder.starLayout.visibility = View.GONE
                holder.buyButton.text = Tools.getResString(R.string.star_buy_tip_new_ui)
                holder.buyButton.setTextColor(Color.WHITE)
                holder.buyButton.setBackgroundResource(R.drawable.bt_double)
            }else{
                holder.starLayout.visibility = View.VISIBLE
                // The draw-card label is formatted with the fixed number 30 in the device locale.
                holder.buyButton.text = String.format(Locale.getDefault(), Tools.getResString(R.string.star_activity_d_star_draw_card), 30)
                holder.buyButton.setTextColor(Tools.getResColor(com.cyvanix.framework.R.color.fw_black_left))
                holder.buyButton.setBackgroundResource(R.drawable.shopbutton)
            }
            val playStart = AppConfigUtil.GAME_STAR_PLAY.value<Int>()
            val userStart = AppConfigUtil.GAME_STAR_USER.value<Int>()
            IxtafenLog.i("startAdapter.notifyItemChanged：$noCard")
            // Driven by setIsNoCard, so every type 1 row shows or hides the card section together.
            if(noCard){
                holder.flippingCard.visibility = View.GONE
            }else{
                holder.flippingCard.visibility = View.VISIBLE
            }
            holder.starNum.text = tipText
        }else if(info.type == 3){
            holder.numText.text = "${info.info}"
        }else if (info.type == 4){
            // Type 4 rows must carry a ThemeInfo in info; any other value makes this cast throw
            // ClassCastException.
            val themeInfo = info.info as ThemeInfo
            holder.themeTitle.text = themeInfo.title
            // For num 3 and numTarget 10 this reads 3/10.
            holder.themeNum.text = String.format(Locale.getDefault(),"%d/%d",themeInfo.num,themeInfo.numTarget)
        }
    }

    override fun onGetHolder(view: View, i: Int): Holder {
        return Holder(view)
    }

    override fun onGetLayout(viewType: Int): Int {
        // View types 1 to 6 get their own layouts; 0 and any other value fall back to the plain
        // image item.
        return when(viewType){
            1->{
                R.layout.star_activity_item_top_layout
            }
            2 ->{
                R.layout.star_activity_item_title_layout
            }

            3->{
                R.layout.star_activity_item_top_2_layout
            }
            4 ->{
                R.layout.star_title_theme_layout
            }
            5->{
                R.layout.start_list_item_layout
            }
            6->{
                R.layout.start_list_more_layout
            }
            else->{
                R.layout.star_activity_item_layout
            }
        }
    }

    fun setIsNoCard(noCard:Boolean){
        this.noCard = noCard
        IxtafenLog.i("setIsNoCard:$noCard")
    }
    fun setTipText(text:String){
        tipText = text
    }

    inner class Holder(itemView: View):BaseRecyclerView.BaseViewHolder(itemView){
        val lockBg :AppCompatImageView = itemView.findViewById(R.id.ivLockBg)
        val image :AppCompatImageView = itemView.findViewById(R.id.ivImage)
        val starNum :TextView = itemView.findViewById(R.id.tvStarNum)
        val starLayout :LinearLayout = itemView.findViewById(R.id.llStar)
        val buyButton :TextView = itemView.findViewById(R.id.tvBuy)
        val flippingCard :LinearLayoutCompat = itemView.findViewById(R.id.llFlippingCard)

        val numText : TextView = itemView.findViewById(R.id.tvNum)
        /**
         * Nullable because only some layouts hold a nested list; every use goes through ?. so
         * other rows skip it.
         */
        val recyclerView: BaseRecyclerView? = itemView.findViewById(R.id.recyclerView)

        val themeTitle: TextView = itemView.findViewById(R.id.tvThemeTitle)
        val themeNum: TextView = itemView.findViewById(R.id.tvThemeNum)

        /**
         * Runs once per holder, not per bind, so the 16dp line decoration is not added again when
         * the row is reused.
         */
        init {
                recyclerView?.toListView(0,false)
                if(Tools.isPad()){
                    recyclerView?.addItemDecoration(BaseItemDecoration.getLineHorizontalDecoration(Tools.dpToPx(16)))
                 }else{
                    recyclerView?.addItemDecoration(BaseItemDecoration.getLineHorizontalDecoration(Tools.dpToPx(16)))
                }


        }

        override fun onInitView(itemVIew: View) {
            buyButton?.let{
                Tools.setOnclickBackground(it,false)
            }
        }

        /**
         * Attaches the nested adapter handed in by the base class to the inner list and refreshes
         * it in full.
         */
        override fun onInitAdapter(adapter: RecyclerView.Adapter<*>) {
            recyclerView?.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }
}
