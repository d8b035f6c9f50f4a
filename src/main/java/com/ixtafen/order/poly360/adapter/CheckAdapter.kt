/*
 * Shows a numbered list of check entries, each with a name and a status label whose text and color
 * come from the entry's integer state. The base adapter inflates the single item layout for every
 * row. onGetHolder wraps each view in a Holder that looks up the three text views once, and
 * onBindViewHolder fills them for each position.
 */
package com.ixtafen.order.poly360.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.list.ImageCheckInfo
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView

class CheckAdapter(infoList:List<ImageCheckInfo>) : BaseRecyclerAdapter<CheckAdapter.Holder, ImageCheckInfo>(infoList, R.layout.check_activity_item_layout){

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val positionView = itemView.findViewById<TextView>(id.tvPosition)
        val nameView = itemView.findViewById<TextView>(id.tvName)
        val stateView = itemView.findViewById<TextView>(id.tvState)
        override fun onInitView(itemView: View) {

        }
    }


    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, info: ImageCheckInfo, position: Int) {
        // Numbering is one-based, so position 0 shows "1" and position 9 shows "10".
        holder.positionView.text = (position+1).toString()
        holder.nameView.text = info.name
        // States 0 to 3 each set both a text color and a label, while any other state sets only
        // the fallback label.
        holder.stateView.text = when(info.state){
            0->{
                holder.stateView.setTextColor(Color.GRAY)
                "待检测"
            }
            1->{
                holder.stateView.setTextColor(Color.BLACK)
                "检测中"
            }
            2->{
                holder.stateView.setTextColor(Color.BLUE)
                "通过"
            }
            3->{
                holder.stateView.setTextColor(Color.RED)
                "失败"
            }
            else->"未知状态"
        }
    }
}
