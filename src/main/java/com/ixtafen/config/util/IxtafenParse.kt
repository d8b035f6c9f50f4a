/*
 * Resolves named config rules from boolean match results held in a memory pool, and keeps those
 * results current as statuses change. onStatusChange re-evaluates each pending match whose mask
 * fits the changed key, stores the result under the match name, and rebuilds the mask from the
 * keys the query read. resolve then picks the first branch whose keys all hold true.
 */
package com.ixtafen.config.util

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.GlobalStatus
import com.ixtafen.status.imp.MemoryStatusPool
import com.ixtafen.status.imp.NamedStatusPool
import com.ixtafen.status.imp.StatusPool
import listener.StatusListener
import mask.KeyMask
import rule.PendingMatch
import rule.RemoteRule
import values.ConfigValue
import values.ResolvedValue

class IxtafenParse : StatusListener {

    private val memoryPool = MemoryStatusPool()
    private val configPool = NamedStatusPool("ew_config_status_pool")

    /**
     * Maps a match name to its query and key mask.
     */
    private val pending = HashMap<String, PendingMatch>()

    var onChange: ((name: String, status: String) -> Unit)? = null

    private var rules: HashMap<String, RemoteRule> = HashMap()

    // Checks the memory pool first, then the config pool, then the global status.
    private fun lookup(key: String): Any? {
        return memoryPool.getRawValue(key)
            ?: configPool.getRawValue(key)
            ?: GlobalStatus.getRawValue(key)
    }

    override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, pool: StatusPool?) {
        // Returns early before hashing the key when nothing is waiting.
        if (pending.isEmpty()) return
        val changedHash = KeyMask.hash(key)
        val iterator = pending.entries.iterator()
        while (iterator.hasNext()) {
            val (preName, entry) = iterator.next()
            // Skips entries whose mask does not fit the changed key's hash, which avoids running
            // their query.
            if (!KeyMask.matches(entry.mask, changedHash)) continue
            val associatedKeys = HashSet<String>()
            // Records every key the query fetches, so the mask can be rebuilt from what this run
            // actually read.
            val matched = JsonParser.matches(entry.query) { fetch ->
                associatedKeys.add(fetch)
                lookup(fetch)
            }
            memoryPool.setBoolean(preName, matched)
            if (associatedKeys.isNotEmpty()) {
                entry.updateMask(KeyMask.combine(associatedKeys))
            } else {
                // A query that read no keys cannot react to status changes, so its entry is
                // dropped through the iterator while the map is being walked.
                iterator.remove()
                if (pending.isEmpty()) {
                    EwTriggerSDK.getInstance().removeAnyListener(this)
                }
            }
        }
    }

    // The first branch whose keys are all true wins; otherwise the rule's default is used.
    fun resolve(name: String): ConfigValue? {
        val rule = rules[name] ?: return null
        for (branch in rule.branches) {
            // A missing boolean counts as false. A branch with no keys passes, because all on an
            // empty list is true.
            if (branch.keys.all { memoryPool.getBoolean(it) == true }) {
                // onChange fires only for a winning branch that carries a pair.
                branch.pair?.let { onChange?.invoke(it.first, it.second) }
                return ResolvedValue(EwAnalyticsSDK.ValueSource.REMOTE, branch.value)
            }
        }
        return ResolvedValue(EwAnalyticsSDK.ValueSource.REMOTE, rule.defaultValue)
    }


}
