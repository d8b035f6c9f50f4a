/*
 * Builds a settings screen from several kinds of row: line rows, icon-and-title items, items with
 * a switch, and a row holding its own nested list. onGetLayout and onBindViewHolder both switch on
 * the same view type, so the Holder's lookups matter only for the types that use them. The
 * nested-list row gets its adapter through onInitAdapter rather than through binding.
 */
package com.ixtafen.order.poly360.adapter

import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.list.SettingInfo
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView

class SettingAdapter(infoList:List<SettingInfo>) : BaseRecyclerAdapter<SettingAdapter.Holder, SettingInfo>(infoList){

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val iconView = itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
        val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
        /**
         * This is nullable because only some layouts carry a recyclerView id, and the ?. calls in
         * init and onInitAdapter skip holders without one.
         */
        private val recyclerView: BaseRecyclerView? = itemView.findViewById(id.recyclerView)
        val switchView = itemView.findViewById<Switch>(id.switchView)
        private val moreView = itemView.findViewById<AppCompatImageView>(id.ivMore)

        init {
            // Configures the nested list once, when the holder is created, rather than on every
            // bind.
            recyclerView?.toListView(0,false)
        }

        override fun onInitView(itemView: View?) {

        }

        override fun onInitAdapter(adapter: RecyclerView.Adapter<*>) {
            // The adapter handed to the holder goes straight onto the nested list, and holders
            // without one drop it.
            recyclerView?.adapter = adapter
        }
    }

    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }
    /**
     * The layout is chosen by view type: 0 and anything above 3 use the line layout.
     */
    override fun onGetLayout(viewType: Int): Int {
        return when (viewType){
            0 -> R.layout.setting_activity_item_line_layout
            1 -> R.layout.setting_activity_item_title_item_layout
            2 -> R.layout.setting_activity_item_title_switch_layout
            3 -> R.layout.setting_activity_item_list_layout
            else -> R.layout.setting_activity_item_line_layout
        }
    }

    override fun onBindViewHolder(holder: Holder, info: SettingInfo, position: Int) {
        // The type comes from getItemViewType, the same value onGetLayout used, so each branch
        // matches the layout inflated for that row.
        when(getItemViewType(position)){
            1->{
                holder.iconView.setImageResource(info.iconResId)
                holder.titleView.setText(info.titleResId)
            }
            2->{
                holder.iconView.setImageResource(info.iconResId)
                holder.titleView.setText(info.titleResId)
                // Type 2 also shows isSelect in the switch, while types 0, 3 and any others bind
                // nothing here.
                holder.switchView.isChecked = info.isSelect
            }
            else->{

            }
        }
    }

}
