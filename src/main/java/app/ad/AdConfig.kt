/*
 * Loads the ad configuration from the asset ixtafen_ad_config.json, decrypting it first when the
 * text is not plain JSON, and keeps the parsed object for lookups. findAdClass returns null until
 * a load has succeeded, and a failed load keeps the earlier config.
 */
package app.ad

import android.content.Context
import com.ixtafen.lib.log.IxtafenLog
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.json.JSONObject
import util.ClassLoaderHelper
import crypto.StringDecryptor

internal object AdConfig {
  private var config: JSONObject? = null

  @JvmStatic
  val isLoaded: Boolean get() = config != null

  @JvmStatic
  fun findAdClass(): String? {
    // Each top-level value must be a JSON object, since getJSONObject throws otherwise. The first
    // non-empty clazz that ClassLoaderHelper.hasClass accepts is returned.
    val jsonObject = config ?: return null

    for (it in jsonObject.keys()) {
      val json = jsonObject.getJSONObject(it)
      if (json.has("clazz")) {
        val clazz = json.getString("clazz")
        if (clazz.isNotEmpty() && ClassLoaderHelper.hasClass(clazz)) {
          return clazz
        }
      }
    }
    return null
  }

  @JvmStatic
  fun load(context: Context) {
    val json = try {
      // readString yields null when a read throws IOException, and that case is handled like a
      // missing asset.
      readString(context.assets.open("ixtafen_ad_config.json")) ?: let {
        IxtafenLog.e("'ixtafen_ad_config.json' is not find")
        return
      }
    } catch (e: FileNotFoundException) {
      IxtafenLog.e("'ixtafen_ad_config.json' is not find")
      return
    } catch (e: Exception) {
      IxtafenLog.e("Read 'ixtafen_ad_config.json' error")
      return
    }
    // Text not starting with "{" is decrypted before parsing. On any failure config keeps its
    // previous value.
    try {
      if (!json.startsWith("{")) {
        val key = "YOUR_CONFIG_KEY"
        val decrypt = StringDecryptor(18).decrypt(json, key)
        config = JSONObject(decrypt)
      } else {
        config = JSONObject(json)
      }
    } catch (e: Exception) {
      IxtafenLog.e("decrypt Json Fail: 'ixtafen_ad_config.json'", e)
    }
  }

  fun readString(inputStream: InputStream): String? {
    // Decodes the bytes as UTF-8, which is what Kotlin's String(ByteArray) uses.
    return readBytes(inputStream)?.run { String(this) }
  }

  /**
   * Copies the whole stream into memory in 4 KB chunks and returns null if a read throws
   * IOException.
   */
  fun readBytes(inStream: InputStream): ByteArray? {
    var byteArray: ByteArray?
    val outStream = ByteArrayOutputStream()
    byteArray = null
    try {
      val buffer = ByteArray(1024 * 4)
      var len = -1
      // read returns -1 at end of stream, and each write copies only the len bytes actually read.
      while (inStream.read(buffer).also { len = it } != -1) {
        outStream.write(buffer, 0, len)
      }
      byteArray = outStream.toByteArray()
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      try {
        outStream.close()
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    }
    return byteArray
  }
}
