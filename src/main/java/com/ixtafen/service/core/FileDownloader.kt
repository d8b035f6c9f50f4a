package com.ixtafen.service.core

import java.security.MessageDigest

/** Names downloaded files after their address. */
object FileDownloader {
    /** The lowercase hex MD5 of the url, e.g. the file name of a downloaded apk. */
    @JvmStatic
    fun getUrlMd5(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
