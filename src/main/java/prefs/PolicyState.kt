package prefs

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefs

/** Bit flags kept under one key of the policy preferences (1 policy accepted, 8 policy shown). */
class PolicyState(private val context: Context, private val key: String) {
    val value: Long get() = PolicyPrefs.getLong(context, key, 0L)

    fun setValue(value: Long) {
        PolicyPrefs.putLong(context, key, value)
    }

    /**
     * True only when every bit of flag is set; e.g. value 9 has flags 1 and 8.
     */
    fun hasFlag(flag: Long): Boolean = value and flag == flag

    /** Runs block only the first time the flag is checked, then sets it. */
    fun checkFlag(flag: Long, block: () -> Unit) {
        if (!hasFlag(flag)) {
            // The flag is saved before block runs, so block runs at most once even if it throws.
            setValue(value or flag)
            block()
        }
    }
}
