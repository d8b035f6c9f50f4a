package com.ixtafen.order.poly360.adapter

import storage.Prefs

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.enums.BgEnum
import com.ixtafen.order.poly360.ui.PolygonChooseImageView
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView

class GameBgAdapter(infoList:List<BgEnum>,layoutId:Int) : BaseRecyclerAdapter<GameBgAdapter.Holder, BgEnum>(infoList,layoutId) {

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val chooseImageView:PolygonChooseImageView = itemView.findViewById<PolygonChooseImageView>(id.ivImage)!!
        val lockView:AppCompatImageView = itemView.findViewById<AppCompatImageView>(id.ivLock)!!
        override fun onInitView(itemView: View) {

        }
    }


    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    /**
     * Called for every row on each bind, so the selected background and the lock icon are both set
     * each time. Otherwise a recycled view would keep the state of an earlier row.
     */
    override fun onBindViewHolder(holder: Holder, info: BgEnum, position: Int) {
        val name = AppConfigUtil.SETTING_BG_NAME.value()
        holder.chooseImageView.isSelected = name== info.name
        holder.chooseImageView.setBackground(info)
        // A recorded purchase for this background hides the lock even when the enum marks it
        // locked. The lock shows only when it is locked and not yet bought.
        val b = Prefs.getBoolean("app_bg_buy_his_"+info.name,false)
        if (b){
            holder.lockView.isInvisible=true
        }else{
            if (info.isLock){
                holder.lockView.isVisible=true
            }else{
                holder.lockView.isInvisible=true
            }
        }

    }
}
