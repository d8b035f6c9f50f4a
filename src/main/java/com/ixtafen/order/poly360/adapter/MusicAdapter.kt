/*
 * Binds a list of music choices. Each entry shows its on image only when music is switched on and
 * the saved music id equals that entry's resource id, and its off image otherwise. A lock icon
 * appears on locked entries unless the stored flag for that entry's name is true. The item layout
 * comes from the caller.
 */
package com.ixtafen.order.poly360.adapter

import util.Prefs

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.enums.MusicEnum
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView

class MusicAdapter(infoList: List<MusicEnum>,layoutId:Int) : BaseRecyclerAdapter<MusicAdapter.Holder, MusicEnum>(infoList, layoutId) {

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val imageView = itemView.findViewById<AppCompatImageView>(id.ivImage)
        val lockView = itemView.findViewById<AppCompatImageView>(id.ivLock)
        override fun onInitView(itemView: View) {

        }
    }


    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, info: MusicEnum, position: Int) {
        val isOn = AppConfigUtil.SETTING_MUSIC_SWITCH.value()
        if (isOn){
            val musicResId = info.musicResId
            val id = AppConfigUtil.SETTING_MUSIC_ID.value()
            // A null saved id, or an id belonging to another entry, gives the off image; only an
            // entry whose musicResId equals the saved id shows its on image.
            if (id==null||musicResId != id){
                holder.imageView.setImageResource(info.imgResIdOff)
            }else{
                holder.imageView.setImageResource(info.imgResIdOn)
            }
        }else{
            // With the switch off, every entry shows its off image whatever the saved id is.
            holder.imageView.setImageResource(info.imgResIdOff)
        }
        // The flag key is the prefix plus the enum name. A true value hides the lock even on a
        // locked entry, and hidden locks stay INVISIBLE so the row keeps its size.
        val b = Prefs.getBoolean("app_music_buy_his_"+info.name,false)
        if (b){
            holder.lockView.isInvisible = true
        }else{
            if (info.isLock){
                holder.lockView.isVisible = true
            }else{
                holder.lockView.isInvisible = true
            }
        }

    }
}
