/*
 * Renders the result list of an online match, one row per RankingInfo. Each row shows the player's
 * head icon, name and score, then either a medal icon with a star bonus for ranks 1 to 3 or a
 * plain rank number. The row whose index is 0 gets the highlighted background and dark text, and
 * all other rows get the off background and white text. A zero score hides every rank and star
 * view after the rank branch has set them.
 */
package com.ixtafen.order.poly360.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.ui.RankingLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.ImageDownloader

class PkOnlineCompleteAdapter(list:List<RankingLayout.RankingInfo>?) : BaseRecyclerAdapter<PkOnlineCompleteAdapter.Holder, RankingLayout.RankingInfo>(list,R.layout.pk_online_complete_item_layout) {

    private val imageLoader:ImageDownloader = ImageDownloader.getInstance()
    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val bgLayout = itemView.findViewById<LinearLayoutCompat>(id.llBg)
        val headIconView = itemView.findViewById<RoundedImageView>(id.ivHeadIcon)
        val nameView = itemView.findViewById<TextView>(id.tvName)
        val completeNumView = itemView.findViewById<TextView>(id.tvCompleteNum)
        val rankIconView = itemView.findViewById<AppCompatImageView>(id.ivRank)
        val rankView = itemView.findViewById<TextView>(id.tvRank)
        val rankLayout = itemView.findViewById<LinearLayoutCompat>(id.llRank)
        val starLayout = itemView.findViewById<LinearLayoutCompat>(id.llStar)
        val starView = itemView.findViewById<TextView>(id.tvStar)
        override fun onInitView(itemView: View?) {

        }
    }


    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, info: RankingLayout.RankingInfo, position: Int) {
        val player = info.player
        // A headIconType of 1 loads from headIconUrl; any other type loads from headIconPath.
        if (player.headIconType==1){
            imageLoader.load(player.headIconUrl,holder.headIconView)
        }else{
            imageLoader.load(player.headIconPath,holder.headIconView)
        }
        holder.nameView.text = player.name

        // Highlighting follows info.index, not the adapter position, so the highlighted row is
        // whichever entry carries index 0, wherever it sits in the list.
        if (info.index==0){
            holder.bgLayout.setBackgroundResource(R.drawable.pk_onlin_item_bg_on)
        }else{
            holder.bgLayout.setBackgroundResource(R.drawable.pk_onlin_item_bg_off)
        }
        holder.completeNumView.text = info.score.toString()
        // Ranks 1, 2 and 3 show a medal image with star text +25, +20 or +15 and hide the rank
        // number. Any other rank, including 0 or a negative one, shows the number and hides the
        // stars. Every branch sets the visibility of all three groups, so a recycled row carries
        // none of them over.
        when(info.rank){
            1->{
                holder.rankIconView.setImageResource(R.drawable.img_lpk_first)
                holder.rankIconView.isVisible = true
                holder.rankLayout.isInvisible = true
                holder.starLayout.isVisible = true
                holder.starView.text = "+25"
            }
            2->{
                holder.rankIconView.setImageResource(R.drawable.img_lpk_second)
                holder.rankIconView.isVisible = true
                holder.rankLayout.isInvisible = true
                holder.starLayout.isVisible = true
                holder.starView.text = "+20"
            }
            3->{
                holder.rankIconView.setImageResource(R.drawable.img_lpk_third)
                holder.rankIconView.isVisible = true
                holder.rankLayout.isInvisible = true
                holder.starLayout.isVisible = true
                holder.starView.text = "+15"
            }
            else->{
                holder.rankIconView.isInvisible = true
                holder.rankLayout.isVisible = true
                holder.rankView.text = info.rank.toString()
                holder.starLayout.isInvisible = true
            }
        }

        // This runs after the rank branch and overrides it. For example, rank 1 with a score of 0
        // shows neither the medal, the number nor the +25.
        if (info.score==0){
            holder.rankLayout.isInvisible = true
            holder.rankIconView.isInvisible = true
            holder.starLayout.isInvisible = true
        }

        // The text colors repeat the index test above, so the index-0 row pairs its on background
        // with dark text and every other row pairs the off background with white.
        if (info.index==0){
            holder.completeNumView.setTextColor(Color.parseColor("#3F2A76"))
            holder.nameView.setTextColor(Color.parseColor("#3F2A76"))
            holder.starView.setTextColor(Color.parseColor("#3F2A76"))
        }else{
            holder.completeNumView.setTextColor(Color.WHITE)
            holder.nameView.setTextColor(Color.WHITE)
            holder.starView.setTextColor(Color.WHITE)
        }

    }
}
