package imageloader

import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module; the image cache size is set through ImageDownloader.setCacheSize.
 */
open class ImageLoaderModule : AppGlideModule()
