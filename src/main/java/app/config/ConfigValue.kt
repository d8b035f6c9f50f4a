/*
 * Defines the typed view of one configuration entry: subclasses expose it as a boolean, a number
 * or a string, plus the source it came from. Two values are equal when their string forms match,
 * and toString returns that string form.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

abstract class ConfigValue {
    /**
     * The numeric and boolean getters may throw IllegalArgumentException when the stored text
     * cannot be read as that type.
     */
    @get:Throws(IllegalArgumentException::class)
    abstract val boolean: Boolean

    @get:Throws(IllegalArgumentException::class)
    abstract val double: Double

    @get:Throws(IllegalArgumentException::class)
    abstract val float: Float

    @get:Throws(IllegalArgumentException::class)
    abstract val int: Int

    @get:Throws(IllegalArgumentException::class)
    abstract val long: Long

    abstract val string: String

    abstract val source: EwConfigSDK.ValueSource

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other is ConfigValue) {
            return string == other.string
        }
        return false
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun toString(): String {
        return string
    }

    companion object ConfigValueHolder {
    }
}
