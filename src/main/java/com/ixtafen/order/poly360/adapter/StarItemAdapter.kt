/*
 * Binds ImageInfo items to cells that all use one fixed layout. Each cell shows the finished
 * picture from its local file or, if unfinished, a lock image in its place, and the base adapter
 * builds each Holder through onGetHolder.
 */
package com.ixtafen.order.poly360.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView

@Suppress("DEPRECATION")
class StarItemAdapter(infoList:List<ImageInfo>) : BaseRecyclerAdapter<StarItemAdapter.Holder,ImageInfo>(infoList,R.layout.star_activity_item_2_layout){


    override fun onBindViewHolder(holder: Holder, info: ImageInfo, i: Int) {
        if(info.isFinish){
            Glide.with(holder.itemView.context).load("file:///${info.imagePath}").into(holder.image)
            // Visibility is reset on every bind so a recycled cell never keeps the other state's
            // view.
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
    }

    override fun onGetHolder(view: View, i: Int): Holder {
        return Holder(view)
    }

    inner class Holder(itemView: View):BaseRecyclerView.BaseViewHolder(itemView){
        /**
         * Looked up once per holder, so the fixed layout must contain both ids.
         */
        val lockBg :AppCompatImageView = itemView.findViewById(R.id.ivLockBg)
        val image :AppCompatImageView = itemView.findViewById(R.id.ivImage)
        override fun onInitView(view: View?) {
        }
    }
}
