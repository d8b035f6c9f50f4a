/*
 * Simulates computer opponents in a timed match. addPlayers gives each player with a non-zero
 * position a ReactionPlan that schedules hit times. After start, a 100 ms timer checks every plan,
 * reports released hits through PositionListener.onRobotAct with the plan's position, and stops
 * itself once no plan has a time left inside matchDuration. Construction first derives minUserTime
 * and maxUserTime, in seconds, from stored match results or ResDao records, and sets the
 * robotWinning or userWinning streak flags, which pick each plan's speed profile. canRobotAct
 * holds hits back or releases them by comparing a plan's hit count with level, which increaseLevel
 * raises.
 */
package com.ixtafen.order.poly360.utils.pk

import com.ixtafen.order.poly360.activity.PkResult
import com.ixtafen.order.poly360.utils.PaperStorage
import com.cyvanix.framework.utils.BaseTimerTask
import com.cyvanix.framework.utils.LogUtil
import com.cyvanix.framework.utils.Tools
import dao.ResDao

/**
 * matchDuration is in milliseconds, on the same scale as the timer's pastTime and the generated
 * hit times.
 */
class PkRobot(private val matchDuration: Long) {

    interface PositionListener {
        fun onRobotAct(position: Int)
    }

    private var plans = mutableListOf<ReactionPlan>()

    private var listener: PositionListener? = null

    /**
     * Default bounds, in seconds, of the gap between hits. They are replaced from history when
     * more than 10 distinct gaps exist, and init caps maxUserTime at 25.
     */
    private var minUserTime = 6
    private var maxUserTime = 16

    /**
     * Set during construction from the streak at the end of the stored results; loadHistoryStats
     * sets at most one of them.
     */
    private var robotWinning = false
    private var userWinning = false

    /**
     * Compared against each plan's next hit number in canRobotAct; only increaseLevel changes it.
     */
    private var level = 0

    private val timer = object : BaseTimerTask() {
        // Elapsed match time in ms, advanced by 100 after each tick to match the 100 ms period
        // passed in start.
        private var pastTime = 0L

        override fun run() {
            var full = false
            plans.forEach {
                val nextTime = it.getNextTime()
                // A plan counts as pending only while its next time falls inside the match and the
                // match has not ended. getNextTime generates and stores a new time here when the
                // plan has used all its scheduled ones.
                if (nextTime <= matchDuration && pastTime < matchDuration) {
                    if (pastTime > nextTime) {
                        if (canRobotAct(it, nextTime, pastTime)) {
                            // Replaces the scheduled time with the tick time, so the next
                            // recentlyInterval is measured from when the hit was actually
                            // reported.
                            it.setLastTime(pastTime)
                            it.setHitCount(it.getHitCount() + 1)
                            listener?.onRobotAct(it.getPosition())
                        }
                    }
                    full = true
                }
            }
            pastTime += 100

            // If no plan is pending, because every next time lies past matchDuration or pastTime
            // has reached it, the timer stops itself.
            if (!full) {
                stopTimer()
            }
        }
    }

    /**
     * Decides whether a plan whose scheduled time has passed may hit now. The further its next hit
     * number is ahead of level, the longer past nextTime it must wait, as a multiple of
     * recentlyInterval; plans at or behind level act at once unless userWinning is set. Example:
     * level 0 and a third hit (3 > level + 2), with nextTime 10000 and previous time 4000, give an
     * interval of 6000 and a wait of 9000, so it acts only on a tick after 19000. A false result
     * leaves hitCount unchanged, so the same nextTime is retried on the next tick.
     */
    private fun canRobotAct(plan: ReactionPlan, nextTime: Long, pastTime: Long): Boolean {
        // Gap between the last two stored times; for the first hit getPrevTime is 0, so the gap
        // equals nextTime.
        val recentlyInterval = nextTime - plan.getPrevTime()
        val nextHitCount = plan.getHitCount() + 1

        // 用户连输时，临近结束不再让电脑人走
        val isLockWait = userWinning && pastTime >= (matchDuration - Math.min((minUserTime + maxUserTime) * 1000 * 0.5f, 8000f))

        // With the defaults 6 and 16 the lock window is min(11000, 8000) = 8000 ms, so in a 60000
        // ms match a plan under userWinning stops hitting from pastTime 52000.
        if (!isLockWait) {
            when {
                nextHitCount > level + 2 -> {
                    val waitTime = recentlyInterval * 1.5f
                    if (pastTime > nextTime + waitTime) {
                        LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快太太多了，等他${waitTime}毫秒")
                        return true
                    }
                }
                nextHitCount > level + 1 -> {
                    val waitTime = recentlyInterval * 1f
                    if (pastTime > nextTime + waitTime) {
                        LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快太多了，等他${waitTime}毫秒")
                        return true
                    }
                }
                nextHitCount > level + 1 -> {
                    val waitTime = recentlyInterval * 0.5f
                    if (pastTime > nextTime + waitTime) {
                        LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快太多了，等他${waitTime}毫秒")
                        return true
                    }
                }
                // One hit ahead of level: robotWinning releases the hit at once, no streak waits
                // 0.2 of the interval, and userWinning waits 0.5.
                nextHitCount > level -> {
                    when {
                        robotWinning -> {
                            LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快了，但用户连赢了，让电脑人走")
                            return true
                        }
                        !userWinning -> {
                            val waitTime = recentlyInterval * 0.2f
                            if (pastTime > nextTime + waitTime) {
                                LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快了，等他${waitTime}毫秒[没有连赢]")
                                return true
                            }
                        }
                        else -> {
                            val waitTime = recentlyInterval * 0.5f
                            if (pastTime > nextTime + waitTime) {
                                LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户快了，而且用户连输，等他${waitTime}毫秒")
                                return true
                            }
                        }
                    }
                }
                // Two or more hits behind level, e.g. nextHitCount 1 with level 2, acts at once.
                nextHitCount <= level - 1 -> {
                    LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户慢太多了，让电脑人走")
                    return true
                }
                else -> {
                    when {
                        !userWinning -> {
                            LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户慢了，让电脑人走")
                            return true
                        }
                        pastTime > nextTime + recentlyInterval * 0.3f -> {
                            val waitTime = recentlyInterval.toFloat()
                            LogUtil.i("${plan.getPosition() + 1}号电脑已经比用户慢了，但用户连输，等他${waitTime * 0.2f}毫秒")
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Stored match results are preferred. The ResDao fallback runs only when loadHistoryStats
     * found 10 or fewer distinct gaps, and it groups finished records by playTime instead.
     */
    init {
        if (!loadHistoryStats()) {
            val resList = ResDao.getList()
            val map = mutableMapOf<Int, Int>()
            resList.forEach {
                if (it.isFinish) {
                    val count = map[it.playTime] ?: 0
                    map[it.playTime] = count + 1
                }
            }
            // With 10 or fewer distinct playTime values, the defaults of 6 and 16 stay.
            if (map.size > 10) {
                val list = mutableListOf<TimeBucket>()
                map.keys.forEach {
                    val count = map[it] ?: 0
                    TimeBucket().apply {
                        // Share is a fraction of all resources; the loop below takes the most
                        // frequent times until they cover 60%, as loadHistoryStats does.
                        share = count * 1f / resList.size
                        time = it
                    }.let {
                        list.add(it)
                    }
                }

                //由高到低的顺序
                if (list.size > 1) {
                    list.sortWith(ShareSortComparator())
                }

                val timeList = mutableListOf<Int>()
                var countShare = 0f
                list.forEach {
                    if (countShare < 0.6f) {
                        countShare += it.share
                        timeList.add(it.time)
                    }
                }

                if (timeList.size > 1) {
                    timeList.sortWith(ValueAscComparator())
                }

                // After the ascending sort, the first and last selected values become the range.
                // timeList is never empty here, because countShare starts at 0 and the first
                // bucket is always taken.
                minUserTime = timeList[0]
                maxUserTime = timeList.last()
            }
        }

        // The cap applies to both sources, including the defaults.
        if (maxUserTime > 25) {
            maxUserTime = 25
        }
        Tools.printLog("minUserTime=$minUserTime,maxUserTime=$maxUserTime")

        Tools.printLog("状态:连赢:$robotWinning,连输:$userWinning")
    }

    /**
     * 加载历史数据
     */
    private fun loadHistoryStats(): Boolean {
        // map counts the gaps between consecutive timeNotes entries, in whole seconds, across all
        // stored results. countAllData is the number of gaps counted and serves as the denominator
        // of each share.
        val map = mutableMapOf<Int, Int>()
        // Every key in this storage is read and cast to PkResult.
        val resultReader = PaperStorage("pk_online_result")
        val resultList = mutableListOf<PkResult>().apply {
            resultReader.getAllKeys().forEach {
                add(resultReader.read(it) as PkResult)
            }
        }

        if (resultList.size > 1) {
            // Sorted by createTime ascending, so the streak computed below ends on the latest
            // result.
            resultList.sortWith(PkResultTimeComparator())
        }
        // Positive values count ranking-1 results in a row, and negative values count other
        // results in a row. Each break resets to 0 before counting, so only the streak at the end
        // remains; rankings 2, 1, 1 give -1, then 1, then 2.
        var logicalParadigm = 0
        var countAllData = 0
        resultList.forEach {
            // Reset for each result, so each result's first gap is measured from 0.
            var pastTime = 0L
            if (it.ranking == 1) {
                if (logicalParadigm < 0) {
                    logicalParadigm = 0
                }
                logicalParadigm++
            } else {
                if (logicalParadigm > 0) {
                    logicalParadigm = 0
                }
                logicalParadigm--
            }
            it.timeNotes.forEach { time ->
                val newTime = time.toLong()
                // Integer division truncates, so notes 7000 and 15500 give gaps of 7 and 8.
                val count = ((newTime - pastTime) / 1000).toInt()
                val currentData = map[count] ?: 0
                map[count] = currentData + 1
                countAllData += 1
                pastTime = newTime
            }
        }
        // A streak of at least two is needed. The flags are set even when the method goes on to
        // return false.
        if (logicalParadigm >= 2) {
            robotWinning = true
        } else if (logicalParadigm <= -2) {
            userWinning = true
        }
        // More than 10 distinct gaps are needed to replace the defaults; the method then returns
        // true and init skips ResDao.
        if (map.size > 10) {
            val list = mutableListOf<TimeBucket>()
            map.keys.forEach {
                val count = map[it] ?: 0
                TimeBucket().apply {
                    share = count.toFloat() / countAllData
                    time = it
                }.let {
                    list.add(it)
                }
            }

            //由高到低的顺序
            if (list.size > 1) {
                list.sortWith(ShareDescComparator())
            }

            //取60%
            val timeList = mutableListOf<Int>()
            var countShare = 0f
            // The check runs before each bucket is added, so the total can pass 0.6: shares 0.3,
            // 0.25 and 0.2 give 0.3, 0.55 and then 0.75, taking all three.
            list.forEach {
                if (countShare < 0.6f) {
                    countShare += it.share
                    Tools.printLog("${it.share},time:${it.time}")
                    timeList.add(it.time)
                }
            }

            if (timeList.size > 1) {
                timeList.sortWith(IntervalAscComparator())
            }

            //更新最小验值
            minUserTime = timeList[0]
            //更新最大验值
            maxUserTime = timeList.last()
            return true
        }
        return false
    }

    /**
     * Position 0 gets no plan and every other position gets one, so a repeated position gets more
     * than one plan.
     */
    fun addPlayers(playerList: MutableList<Player>) {
        playerList.forEach {
            if (it.position != 0) {
                plans.add(
                    ReactionPlan()
                        .setup(it.position)
                )
            }
        }
    }

    fun stop() {
        timer.stopTimer()
    }

    fun getListener(): PositionListener? {
        return listener
    }

    fun setListener(listener: PositionListener?) {
        this.listener = listener
    }

    /**
     * The first tick comes after 100 ms and then every 100 ms; pastTime assumes this period.
     */
    fun start() {
        timer.startTimer(100, 100)
    }

    /**
     * Raising level shortens the waits of plans ahead of it and makes plans that fall behind it
     * act at once.
     */
    fun increaseLevel() {
        level++
    }

    /**
     * 每一个电脑的模拟反应方案
     */
    private inner class ReactionPlan {
        private var position = 0
        /**
         * Each factor is used as (1 - factor), so a larger value gives shorter gaps: speedFactor
         * for the first hit, pace for later ones, and delayFactor when a later time would pass
         * matchDuration. quickChance is the probability that a gap stays single rather than
         * doubled.
         */
        private var pace = 0f
        private var speedFactor = 0f
        private var delayFactor = 0f
        private var quickChance = .5f

        private var hitCount = 0

        private val times = mutableListOf<Long>()

        fun setup(pos: Int): ReactionPlan {
            position = pos

            // A random value from 0 to 4 picks the profile, and robotWinning is checked first.
            // With robotWinning, slow has 2 chances in 5; with userWinning, weak has 3 in 5; with
            // neither flag, weak has 2 in 5.
            return when {
                robotWinning -> when ((Math.random() * 5).toInt()) {
                    0 -> applyFastProfile()
                    1 -> applyMediumProfile()
                    2 -> applySlowProfile()
                    3 -> applySlowProfile()
                    else -> applyWeakProfile()
                }
                userWinning -> when ((Math.random() * 5).toInt()) {
                    0 -> applySlowProfile()
                    1 -> applyMediumProfile()
                    else -> applyWeakProfile()
                }
                else -> when ((Math.random() * 5).toInt()) {
                    0 -> applyFastProfile()
                    1 -> applyMediumProfile()
                    2 -> applySlowProfile()
                    else -> applyWeakProfile()
                }
            }
        }

        // 快
        private fun applyFastProfile(): ReactionPlan {
            speedFactor = 0.6f
            pace = 0.6f
            delayFactor = 0.5f
            quickChance = 0.3f
            return this
        }

        // 中
        private fun applyMediumProfile(): ReactionPlan {
            speedFactor = 0.5f
            pace = 0.5f
            delayFactor = 0.5f
            quickChance = 0.4f
            return this
        }

        // 慢
        private fun applySlowProfile(): ReactionPlan {
            speedFactor = 0.2f
            pace = 0.4f
            delayFactor = 0.3f
            quickChance = 0.6f
            return this
        }

        // 弱
        private fun applyWeakProfile(): ReactionPlan {
            speedFactor = 0.2f
            pace = 0.1f
            delayFactor = 0.1f
            quickChance = 0.8f
            return this
        }

        /**
         * 获取上一次的时间
         */
        fun getPrevTime(): Long {
            // The entry before the latest one; callers use it as the start of the current
            // interval.
            return if (times.size > 1) {
                times[times.size - 2]
            } else {
                0L
            }
        }

        fun getNextTime(): Long {
            // Returns the stored time at index hitCount, or generates and appends a new one, so
            // repeated calls before a hit return the same value.
            return if (times.size > hitCount) {
                times[hitCount]
            } else {
                generateTime()
            }
        }

        fun getPosition(): Int {
            return position
        }

        fun getHitCount(): Int {
            return hitCount
        }

        fun setHitCount(count: Int) {
            hitCount = count
        }

        fun setLastTime(time: Long) {
            // While a hit is pending, the latest entry is the time at index hitCount.
            times[times.size - 1] = time
        }

        /**
         * 时间生成
         */
        private fun generateTime(): Long {
            val times = times
            if (times.size == 0) {
                // Values are in seconds until the * 1000. With min 6, max 16 and speedFactor 0.6,
                // baseTime is 6 / 5 * 4 = 4.8 and deltaTime is 8, so the time is 4.8 plus a whole
                // number from 0 to 7, i.e. 4800 to 11800 ms. It is then doubled when the random
                // draw is not below quickChance.
                val deltaTime = (maxUserTime - minUserTime) / 5f * (10f * (1f - speedFactor))
                val baseTime = minUserTime / 5f * (10f * (1f - speedFactor))
                val maxTime = deltaTime + baseTime
                val minTime = baseTime

                val longOrShort = if (Math.random() < quickChance) {
                    1
                } else {
                    2
                }
                val time = ((baseTime + (Math.random() * (maxTime - minTime)).toInt()) * 1000f).toLong() * longOrShort
                times.add(time)
                return time
            } else {
                val longOrShort = if (Math.random() < quickChance) {
                    1
                } else {
                    2
                }
                val deltaTime = (maxUserTime - minUserTime) / 5f * (10f * (1 - pace))
                val baseTime = minUserTime / 5f * (10f * (1 - pace))
                val maxTime = deltaTime + baseTime
                val minTime = baseTime

                val defaultTime = times[times.size - 1]
                val newTime = ((baseTime + (Math.random() * (maxTime - minTime)).toInt()) * 1000f).toLong()
                // Later gaps are added to the latest stored time, which setLastTime may have moved
                // to the tick when the previous hit was reported.
                var t = defaultTime + (newTime * longOrShort)
                if (t > matchDuration) {
                    //如果超过规定时间了，让时间更延长一些
                    val deltaTime2 = (maxUserTime - minUserTime) / 5f * (10f * (1 - delayFactor))
                    val baseTime2 = minUserTime / 5f * (10f * (1 - delayFactor))
                    val maxTime2 = deltaTime2 + baseTime2
                    val minTime2 = baseTime2

                    // The replacement is not compared with matchDuration again; if it still lies
                    // past it, the timer no longer counts this plan as pending.
                    t = ((baseTime2 + (Math.random() * (maxTime2 - minTime2)).toInt()) * 1000f).toLong() * longOrShort + defaultTime
                    times.add(t)
                } else {
                    times.add(t)
                }
                return t
            }
        }
    }

    /**
     * 时间拼图
     */
    internal class TimeBucket {
        var time = 0
        var share = 0f
    }

    /**
     * 有序的
     */
    class ValueAscComparator : Comparator<Int> {
        override fun compare(o1: Int, o2: Int): Int {
            return o1 - o2
        }
    }

    /**
     * Orders buckets by share from highest to lowest. Equal shares compare as 0, and sortWith is
     * stable, so tied buckets keep map order.
     */
    private class ShareDescComparator : Comparator<TimeBucket> {
        override fun compare(o1: TimeBucket, o2: TimeBucket): Int {
            return when {
                o1.share > o2.share -> -1
                o1.share < o2.share -> 1
                else -> 0
            }
        }
    }

    private class ShareSortComparator : Comparator<TimeBucket> {
        override fun compare(o1: TimeBucket, o2: TimeBucket): Int {
            return when {
                o1.share > o2.share -> -1
                o1.share < o2.share -> 1
                else -> 0
            }
        }
    }

    class IntervalAscComparator : Comparator<Int> {
        override fun compare(o1: Int, o2: Int): Int {
            return o1 - o2
        }
    }

    /**
     * Orders results oldest createTime first; compareValues treats null as the smallest value.
     */
    class PkResultTimeComparator : Comparator<PkResult> {
        override fun compare(o1: PkResult, o2: PkResult): Int {
            return compareValues(o1.createTime, o2.createTime)
        }
    }
}
