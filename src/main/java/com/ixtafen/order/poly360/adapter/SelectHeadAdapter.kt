/*
 * Shows head images to choose from. Rows of view type 0 load a picture from a path and mark the
 * chosen one with a line, and other types use the add layout with nothing bound here. The base
 * adapter gets the list without a fixed layout, so onGetLayout picks one for each view type.
 */
package com.ixtafen.order.poly360.adapter

import android.view.View

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.list.SelectHeadInfo
import com.ixtafen.order.poly360.ui.LineRoundedImageView
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.ImageDownloader

class SelectHeadAdapter(list:List<SelectHeadInfo>?) : BaseRecyclerAdapter<SelectHeadAdapter.Holder, SelectHeadInfo>(list) {


    private val imageLoader:ImageDownloader = ImageDownloader.getInstance()

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val imageView = itemView.findViewById<LineRoundedImageView>(id.ivImage)
        override fun onInitView(itemView: View?) {

        }
    }


    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, info: SelectHeadInfo, position: Int) {
        when(info.type){
            0->{
                // Nulling the bitmap first drops any image a recycled view held from an earlier
                // row before the new path is loaded.
                holder.imageView.setImageBitmap(null)
                imageLoader.load(info.path,holder.imageView)
                // The line follows isChoose on every bind, so moving the choice only needs a
                // rebind of the old and new rows.
                holder.imageView.setShowLine(info.isChoose)
            }
        }
    }

    /**
     * View type 0 uses the head layout and every other type uses the add layout.
     */
    override fun onGetLayout(viewType: Int): Int {
        return if (viewType==0){
            R.layout.select_head_item_layout
        }else{
            R.layout.select_head_item_add_layout
        }
    }
}
