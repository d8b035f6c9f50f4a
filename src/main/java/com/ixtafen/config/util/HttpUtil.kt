/*
 * Performs blocking HTTP GET requests and returns the response body as text or parsed JSON.
 * fetchString sets a 5000 ms connect timeout, returns null for any status other than 200, and
 * reads the body as UTF-8. It also returns null when any exception is thrown. fetchJson builds on
 * it and gives null when the body is not valid JSON.
 */
package com.ixtafen.config.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

internal object HttpUtil {
    enum class State {
        CONNECT_ERROR, SERVER_ERROR, OK
    }

    fun fetchString(urlStr: String): String? {
        var result: String? = null
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var br: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            urlConnection.doOutput = false //默认
            urlConnection.requestMethod = "GET" //默认
            val responseCode = urlConnection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Returning here still runs the finally block, so the connection is disconnected.
                return null
            }
            inputStream = urlConnection.inputStream
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            br = BufferedReader(inputStreamReader)
            val sb = StringBuilder()
            var len = 0
            val chars = CharArray(1024)
            // Each read stores its char count in len, so only the filled part of the 1024-char
            // buffer is appended; -1 marks the end of the stream.
            while (br.read(chars).also { len = it } != -1) {
                sb.append(chars, 0, len)
            }
            result = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Close failures are ignored so that disconnect below still runs.
                inputStream?.close()
                inputStreamReader?.close()
                br?.close()
            } catch (e: IOException) {
            }
            urlConnection?.disconnect()
        }
        return result
    }

    fun fetchJson(urlStr: String): JSONObject? {
        val json = fetchString(urlStr)
        if (json == null) return null
        return try {
            // A body such as "[1,2]" or "abc" throws here and becomes null.
            JSONObject(json)
        } catch (e: Exception) {
            null
        }
    }
}
