/*
 * Builds a five-player lineup made of the local user plus four opponents. Opponent records come
 * from an encrypted JSON asset, which is decrypted and parsed into UserInfo. Display names come
 * from a separate plain asset of lines. After each opponent is added, the list is re-sorted by
 * show time and positions are renumbered. Each chosen opponent id is written to a persistent
 * store.
 */
package com.ixtafen.order.poly360.utils.pk

import androidx.annotation.Keep
import com.ixtafen.order.poly360.utils.AppConfigUtil
import com.ixtafen.order.poly360.utils.PaperStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvanix.framework.base.BaseApplication
import com.cyvanix.framework.utils.FileUtil
import com.cyvanix.framework.utils.Tools
import crypto.AesDecryptor
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Collections

object PlayerBuilder {

    /**
     * Gets an entry of true under the id of every opponent that buildPlayers adds.
     */
    private val onlinePlayerCache = PaperStorage("pk_online_player")

    /**
     * value() is called once, when the object is initialized.
     */
    private val meNameJson = AppConfigUtil.PK_ONLINE_ME_NAME_JSON.value()
    private val meHeadPath = AppConfigUtil.PK_ONLINE_ME_HEAD_PATH.value()

    @Keep
    private class UserInfo {
        @Keep
        var id = 0

        @Keep
        var name = ""

        @Keep
        var imageName = ""
    }

    /**
     * Removing each picked line means no line is drawn twice, so the asset needs at least five
     * lines.
     */
    private fun buildRandomUserInfo(): List<String> {
        val infoList = ArrayList<String>()
        val inputStream = BaseApplication.getContext().assets.open("userNameList.json")
        val streamReader = InputStreamReader(inputStream)
        val list = streamReader.readLines().toMutableList()
        for (i in 0 until 5) {
            val index = (Math.random() * list.size).toInt()
            infoList.add(list[index])
            list.removeAt(index)
        }

        streamReader.close()
        inputStream.close()
        return infoList
    }

    /**
     * Returns null when content is null or decryption throws; in the second case the exception is
     * only printed.
     */
    private fun decryptString(content: ByteArray?): String? {
        content?.run {
            val aes = AesDecryptor(50)
            try {
                val decrypt = aes.decrypt(this, "AES_KEY_16_BYTES".toByteArray())
                return String(decrypt, Charset.forName("UTF-8"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Yields null if the asset is absent, cannot be read, fails to decrypt or is not valid JSON
     * for a UserInfo list.
     */
    private fun readFileCache(): List<UserInfo>? {

        val inputStream = Tools.getAssetsInputSteam("userInfoConfig.json") ?: return null
        val bytes = FileUtil.Reader.readToBytes(inputStream) ?: return null
        val value = decryptString(bytes) ?: return null
        return try {
            Gson().fromJson(value, object : TypeToken<List<UserInfo>>() {}.type)
        } catch (ignore: Exception) {
            null
        }
    }

    fun buildPlayers(userId: Long): List<Player>? {
        val userInfoList = readFileCache()
        // Shuffles the parsed list in place before the random picks below.
        userInfoList?.let { Collections.shuffle(it) }
        if (userInfoList == null) return null
        val randomUserInfoList = buildRandomUserInfo()
        val nameList = Gson().fromJson<List<String>>(meNameJson, object : TypeToken<List<String>>() {}.type)
        // With no configured names, meName is null and the loop filters no one.
        val meName = if (nameList.isNullOrEmpty()) null else nameList.first()
        val playerList = mutableListOf(
            Player.create(
                totalTime = userId,
                name = meName,
                iconPath = meHeadPath
            )
        )
        do {
            Math.random()
            // Picks with replacement, so the same record can be added more than once.
            val index = (Math.random() * userInfoList.size).toInt()
            val userInfo = userInfoList[index]
            // Skip users whose name matches one of the configured own names
            if (nameList.isNullOrEmpty() || !nameList.contains(userInfo.name)) {
                val newPlayer = Player(userId).apply {
                    id = userInfo.id
                    // Before the add, size counts the players so far, so the first opponent gets 0
                    // and the fourth gets 3. That selects names 0 to 3 of randomUserInfoList; the
                    // renumbering below then overwrites position.
                    position = playerList.size - 1
                    name = randomUserInfoList[position]
                    headIconUrl = "http://cdn.example/head/${userInfo.imageName.replace("%3D", "=", false)}"
                    headIconType = 1
                    // The random part is 0 to 9, so show time runs from 500 to 1400 in steps of
                    // 100. For example, 0.37 gives (3 + 5) * 100 = 800.
                    showTime = ((Math.random() * 10).toInt() + 5) * 100L
                }
                playerList.add(newPlayer)
                onlinePlayerCache.write(userInfo.id.toString(), true)
            }

            playerList.run {
                if (size > 1) {
                    sortWith(ShowTimeComparator())
                }
                forEachIndexed { index, player ->
                    player.position = index
                }
                // This is the only exit, so the loop repeats until four opponents have passed the
                // name filter.
                if (size == 5) return playerList
            }
        } while (true)
    }

    /**
     * Sorts players by ascending showTime using compareValues.
     */
    private class ShowTimeComparator : Comparator<Player> {
        override fun compare(player1: Player, player2: Player): Int {
            return compareValues(player1.showTime, player2.showTime)
        }
    }
}
