package poolvalue

import android.content.Context
import com.ixtafen.pool.StatePool
import state.StateValue

/** A pool value worked out on each read from the application the pool is bound to. */
class ContextValue(private val read: (Context?) -> Any?) : StateValue<String, Any?>() {
    /**
     * Not cached: read runs on every value call, with null before binding.
     */
    override fun value(): Any? = read(StatePool.application)
}
