/*
 * Holds one pk participant: display data such as name, head icon and position, plus a list of
 * target times drawn at construction from baseTime. checkComplete walks that list in order and
 * counts the targets reached in completeNum. create builds the local player with id 0 and a local
 * icon type.
 */
package com.ixtafen.order.poly360.utils.pk

import androidx.annotation.Keep
import com.ixtafen.love.poly.cn.R
import com.cyvanix.framework.utils.Tools

/**
 * pk中的玩家
 */
@Keep
class Player(private val baseTime: Long) {
    companion object {
        const val HEAD_ICON_TYPE_LOCAL = 0
        const val HEAD_ICON_TYPE_ONLINE = 1

        fun create(totalTime: Long, name: String?, iconPath: String?): Player {
            return Player(totalTime)
                .apply {
                    id = 0
                    headIconPath = iconPath
                    this.name = Tools.getResString(R.string.pk_online_me_name)
                    headIconType = HEAD_ICON_TYPE_LOCAL
                    showTime = 400
                }
        }
    }

    var position = 0

    /**
     * 头像地址
     */
    var headIconPath: String? = null
    var headIconUrl: String? = null
    var headIconType = HEAD_ICON_TYPE_LOCAL

    /**
     * 名字
     */
    var name = ""

    /**
     * ID
     */
    var id = 0

    var showTime = 0L

    private val achievement = createAchievement()
    var completeNum = 0

    /**
     * 随机创建达成
     */
    private fun createAchievement(): List<Long> {
        val out = ArrayList<Long>()
        var time = 0L
        while (time < baseTime) {
            time += (6 + (Math.random() * 19).toInt()) * 1000L
            if (time < baseTime) {
                out.add(time)
            }
        }
        return out
    }

    /**
     * Advances at most one target per call, so a totalTime past several targets needs several
     * calls to count them all.
     */
    fun checkComplete(totalTime: Long): Boolean {
        if (completeNum < achievement.size && totalTime >= achievement[completeNum]) {
            completeNum++
            return true
        }
        return false
    }
}
