package poolvalue

import android.content.Context
import com.ixtafen.pool.StatePool
import state.StateValue

/** A yes/no pool value worked out on each read from the application the pool is bound to. */
class ContextFlag(private val read: (Context?) -> Boolean?) : StateValue<String, Any?>() {
    /**
     * application may be null before binding; read must cope and may return null.
     */
    override fun value(): Any? = read(StatePool.application)
}
