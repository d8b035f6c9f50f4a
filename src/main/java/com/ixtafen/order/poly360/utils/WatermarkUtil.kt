package com.ixtafen.order.poly360.utils

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Stamps the watermark into the picture's bottom-right corner, scaled to a quarter of the picture's
 * width.
 */
object WatermarkUtil {
    @JvmStatic
    fun addWatermark(bitmap: Bitmap, watermark: Bitmap?): Bitmap {
        if (watermark == null || watermark.width == 0) return bitmap
        val width = bitmap.width / 4
        // Keeps the watermark's aspect ratio: a 1000-wide picture and a 200 by 100 watermark give
        // 250 by 125.
        val height = watermark.height * width / watermark.width
        val scaled = Bitmap.createScaledBitmap(watermark, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
        val margin = bitmap.width / 40
        // Draws into bitmap itself, so bitmap must be mutable; the same object is returned.
        Canvas(bitmap).drawBitmap(scaled, (bitmap.width - scaled.width - margin).toFloat(), (bitmap.height - scaled.height - margin).toFloat(), null)
        return bitmap
    }
}
