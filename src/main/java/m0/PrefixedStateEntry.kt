package m0

import state.StateValue
import util.PreferenceUtils

/** Pool value "pp_<name>": the user property <name> last set through the analytics manager. */
class PrefixedStateEntry(private val property: String) : StateValue<String, Any?>() {
    /**
     * Empty reads as null, so an unset property and an empty one look alike.
     */
    override fun value(): Any? = PreferenceUtils.getString(property, "ew_analytics").ifEmpty { null }
}
