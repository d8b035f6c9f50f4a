/*
 * Feeds a mixed list of title rows and picture items, where onGetLayout picks the layout for each
 * view type and binding differs by type. Title rows get a formatted text with their star and level
 * counts. Other rows load an image only for ad or finished entries and set the polygon view's mode
 * to the row type. The base adapter starts with a null list, and onViewRecycled resets the polygon
 * view before a holder is reused.
 */
package com.ixtafen.order.poly360.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.ixtafen.love.poly.cn.R
import com.ixtafen.order.poly360.R.id
import com.ixtafen.order.poly360.model.list.ImageInfo
import com.ixtafen.order.poly360.ui.PolygonItemView
import com.cyvanix.framework.base.BaseRecyclerAdapter
import com.cyvanix.framework.ui.BaseRecyclerView
import com.cyvanix.framework.utils.ImageDownloader
import com.cyvanix.framework.utils.Tools

import java.util.Locale

import com.bumptech.glide.module.AppGlideModule

class IndexAdapterNew : BaseRecyclerAdapter<IndexAdapterNew.Holder, ImageInfo>(null) {

    private var imageLoader:ImageDownloader
    private var adImageLoader:ImageDownloader

    init {
        imageLoader = ImageDownloader.getInstance()
        adImageLoader = ImageDownloader.getInstance()
    }

    inner class Holder(itemView: View) : BaseRecyclerView.BaseViewHolder(itemView) {
        val imageView = itemView.findViewById<AppCompatImageView>(id.ivImage)
        val contentView = itemView.findViewById<TextView>(R.id.tvContent)
        val polygonView = itemView.findViewById<PolygonItemView>(id.polygonItemView)
        private val levelView = itemView.findViewById<TextView>(R.id.tvLevel)
        override fun onInitView(itemView: View?) {

        }
    }

    inner class YourAppGlideModule : AppGlideModule()

    override fun onGetHolder(itemView: View, viewType: Int): Holder {
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, info: ImageInfo, position: Int) {
        if (info.type==ImageInfo.TYPE_TITLE){
            // The format string takes two arguments in order, the star count and then the level
            // count, formatted with the device's default locale.
            holder.contentView.text = String.format(Locale.getDefault(),Tools.getResString(R.string.index_item_title_content),info.titleStarNum,info.titleLevelNum)
            // Returning here means title rows never touch the image or polygon views.
            return
        }else{
            when {
                // The ad case is checked first, so an entry that is both an ad and finished loads
                // through adImageLoader.
                info.isAd -> {
                    adImageLoader.load(info.imagePath, holder.imageView)
                    holder.imageView.isVisible = true
                }
                info.isFinish -> {
                    imageLoader.load(info.imagePath, holder.imageView)
                    holder.imageView.isVisible = true
                }
                else -> {
                    // Items that are neither ads nor finished hide the image with INVISIBLE, so it
                    // keeps its space and no earlier picture stays visible on a recycled view.
                    holder.imageView.isInvisible = true
                }
            }
        }
        // The mode is the row's type, for example TYPE_BIG or TYPE_SMALL, since both of these
        // types share one layout.
        holder.polygonView.mode = info.type
    }

    /**
     * Only view type TYPE_TITLE gets the title layout; every other type, including TYPE_BIG and
     * TYPE_SMALL, uses the item layout.
     */
    override fun onGetLayout(viewType: Int): Int {
        return when (viewType) {
            ImageInfo.TYPE_BIG -> {
                R.layout.index_activity_item_new_layout
            }
            ImageInfo.TYPE_SMALL -> {
                R.layout.index_activity_item_new_layout
            }
            ImageInfo.TYPE_TITLE -> {
                R.layout.index_activity_item_title_layout
            }
            else -> {
                R.layout.index_activity_item_new_layout
            }
        }
    }

    override fun onViewRecycled(holder: Holder) {
        // Resets the polygon view so the next bound row starts from a cleared state; ?. skips
        // holders whose layout has no polygonItemView.
        holder.polygonView?.reset()
    }

}
