/*
 * A callback that receives an entry together with its new value.
 */
package support

import com.ixtafen.pool.StateEntry

interface StateListener<K, V> {
    fun onValueChanged(entry: StateEntry<K, V>, value: V)
}
