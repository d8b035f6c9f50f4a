/*
 * Holds blocking HTTP helpers for the policy code. fetchText reads a body as text, and fetchJson
 * parses that text. syncServerTime stores the server's Date header through ServerTime and records
 * success in NetworkErrorDialog.networkFlag. isNetworkAvailable checks the active network. These
 * calls block, so callers must run them off the main thread.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.NetworkErrorDialog
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {
  /**
   * Address whose Date header gives the server time; set with the system property
   * ew.policy.server_time_url (tests point it at a loopback server).
   */
  @JvmStatic
  var serverTimeUrl: String = System.getProperty("ew.policy.server_time_url") ?: "https://www.apple.com"

  enum class State {
    CONNECT_ERROR,
    SERVER_ERROR,
    OK
  }

  /**
   * Returns the whole body as UTF-8 text, or null on any exception. An error status also gives
   * null, because getInputStream throws for it.
   */
  fun fetchText(urlStr: String): String? {
    var result: String? = null
    var connection: HttpURLConnection? = null
    var inputStream: InputStream? = null
    var isr: InputStreamReader? = null
    var br: BufferedReader? = null
    try {
      connection = URL(urlStr).openConnection() as HttpURLConnection
      connection.connectTimeout = 5000
      connection.doInput = true
      connection.doOutput = false
      connection.requestMethod = "GET"

      inputStream = connection.getInputStream()
      isr = InputStreamReader(inputStream, "UTF-8")
      br = BufferedReader(isr)
      val sb = StringBuilder()
      val chars = CharArray(1024)
      var i: Int
      // Reads 1024-char chunks until read returns -1, appending only the i chars filled.
      while (br.read(chars).also { i = it } != -1) {
        sb.appendRange(chars, 0, i)
      }
      result = sb.toString()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      try {
        inputStream?.close()
        isr?.close()
        br?.close()
      } catch (e: IOException) {
      }
      connection?.disconnect()
    }
    return result
  }

  fun fetchJson(urlStr: String): JSONObject? {
    // Null when the fetch fails or the text is not a JSON object.
    val text = fetchText(urlStr) ?: return null
    return try {
      JSONObject(text)
    } catch (ignored: Exception) {
      null
    }
  }

  /**
   * False when the connectivity service is missing or there is no active network.
   */
  fun isNetworkAvailable(context: Context):Boolean{
    val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    if (connectivityMgr == null){
      return false
    }
    val info = connectivityMgr.activeNetworkInfo
    return info != null && info.isAvailable
  }

  /**
   * At least one attempt runs, even when retryCount is 0 or below. With retryCount 3 the calls run
   * at 0s, then after 10s, then after 20s more, and the method returns false after the third
   * failure without sleeping again.
   */
  fun syncServerTime(urlStr: String, retryCount: Int = 1, context: Context? = null): Boolean {
    var retries = retryCount
    // Delay between attempts doubles after each failed try
    var delay = 10_000L
    do {
      var connection: HttpURLConnection? = null
      try {
        connection = URL(urlStr).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.doInput = true
        connection.doOutput = false
        connection.requestMethod = "GET"

        // Only status 200 counts as success; any other code or exception falls through to the
        // retry step.
        if (connection.responseCode == 200){
          NetworkErrorDialog.networkFlag = true
          // When the Date header is missing or unparsable, getHeaderFieldDate returns the local
          // time given as default.
          val serverTime = connection.getHeaderFieldDate("date", com.ixtafen.policy.util.ServerTime.localTimeMillis())
          context?.let { com.ixtafen.policy.util.ServerTime.saveServerTime(it, serverTime) }
          return true
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        connection?.disconnect()
      }
      retries--
      if (retries < 1) break
      SystemClock.sleep(delay)
      delay = delay shl 1
    } while (true)

    // Reached only after every attempt failed.
    NetworkErrorDialog.networkFlag = false
    return false
  }

}
