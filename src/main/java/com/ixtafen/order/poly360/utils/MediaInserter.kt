package com.ixtafen.order.poly360.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Adds a saved picture to the device gallery.
 */
object MediaInserter {
    /**
     * Inserts the image file into the media store under name/description, then asks the media
     * scanner to index scanPath. Throws FileNotFoundException when the file is missing.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun insertImage(context: Context, imagePath: String, name: String, description: String, scanPath: String): String? {
        // The media store returns the new image's content URI as a string, or null when the insert
        // fails.
        val url = MediaStore.Images.Media.insertImage(context.contentResolver, imagePath, name, description)
        // The scan broadcast is sent even when the insert returned null.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(scanPath))))
        return url
    }
}
