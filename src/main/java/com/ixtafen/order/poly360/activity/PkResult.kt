/*
 * Records one match: times and codes are appended in step as parallel lists, while the ranking and
 * creation time are overwritten on each addResult. upload writes the object to "pk_online_result"
 * storage under a new random UUID key, so each call stores a separate entry.
 */
package com.ixtafen.order.poly360.activity

import androidx.annotation.Keep
import com.ixtafen.order.poly360.utils.PaperStorage
import java.util.UUID

@Keep
class PkResult {
    @Keep
    var createTime: Long = 0L
    @Keep
    var timeBase = 0
    @Keep
    var timeNotes: MutableList<Long> = arrayListOf()
    @Keep
    var codeNotes: MutableList<String> = arrayListOf()
    @Keep
    var ranking = 1

    fun addResult(time: Long, code: String, ranking: Int) {
        timeNotes.add(time)
        codeNotes.add(code)
        this.ranking = ranking
        createTime = System.currentTimeMillis()
    }

    fun upload() {
        val storage = PaperStorage("pk_online_result")
        val key = UUID.randomUUID().toString()
        storage.write(key, this)
    }
}
