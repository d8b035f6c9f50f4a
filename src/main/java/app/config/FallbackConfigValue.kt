/*
 * Adds a fallback layer over ConfigValue. Each public getter is final and first asks an attached
 * fallback; only when there is none does it call the subclass's protected read method. Subclasses
 * supply the actual parsing through readBoolean, readString and the rest. detachFallback removes
 * the link and returns it, after which reads come from this value itself.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

abstract class FallbackConfigValue : ConfigValue() {
    /**
     * When non-null, every getter delegates to it, and its own final getters delegate again, so a
     * chain is followed until one value has no fallback.
     */
    private var fallback: FallbackConfigValue? = null
    private var flagged: Boolean = false
    private var valueSource: EwConfigSDK.ValueSource = EwConfigSDK.ValueSource.LOCAL_SAVED

    // An attached fallback answers in place of this value's own reading
    @get:Throws(IllegalArgumentException::class)
    final override val boolean: Boolean
        get() = fallback?.boolean ?: readBoolean()

    @get:Throws(IllegalArgumentException::class)
    final override val double: Double
        get() = fallback?.double ?: readDouble()

    @get:Throws(IllegalArgumentException::class)
    final override val float: Float
        get() = fallback?.float ?: readFloat()

    @get:Throws(IllegalArgumentException::class)
    final override val int: Int
        get() = fallback?.int ?: readInt()

    @get:Throws(IllegalArgumentException::class)
    final override val long: Long
        get() = fallback?.long ?: readLong()

    @get:Throws(IllegalArgumentException::class)
    final override val string: String
        get() = fallback?.string ?: readString()

    /**
     * The source also follows the fallback, so it names the object that actually produced the
     * values.
     */
    final override val source: EwConfigSDK.ValueSource
        get() = fallback?.source ?: readSource()

    /**
     * Returns null when nothing was attached, so a second call right after the first yields null.
     */
    fun detachFallback(): FallbackConfigValue? {
        val target = fallback
        fallback = null
        return target
    }

    fun setFlagged(flagged: Boolean) {
        this.flagged = flagged
    }

    fun setValueSource(source: EwConfigSDK.ValueSource) {
        this.valueSource = source
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun readBoolean(): Boolean

    @Throws(IllegalArgumentException::class)
    protected abstract fun readDouble(): Double

    @Throws(IllegalArgumentException::class)
    protected abstract fun readFloat(): Float

    @Throws(IllegalArgumentException::class)
    protected abstract fun readInt(): Int

    @Throws(IllegalArgumentException::class)
    protected abstract fun readLong(): Long

    protected abstract fun readString(): String

    protected abstract fun readSource(): EwConfigSDK.ValueSource
}
