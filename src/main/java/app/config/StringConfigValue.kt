/*
 * Holds a configuration value as text and parses it into each type on demand. The constructor
 * chooses once between the given value and a fallback string. Each read method trims the text
 * returned by the public string getter and parses it, wrapping parse failures in
 * IllegalArgumentException. A STATIC source with no text yields the type's zero value without
 * parsing.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

internal class StringConfigValue(
    private var source2: EwConfigSDK.ValueSource,
    value: String?,
    fallbackValue: String?,
) : FallbackConfigValue() {
    /**
     * Set once in init; it stays null when both the value and the fallback are null.
     */
    private val value: String?

    internal constructor(source: EwConfigSDK.ValueSource, value: String?) : this(
        source,
        value,
        null
    )

    // An empty value is replaced by the fallback value when one is given
    init {
        // Value "7" with fallback "3" keeps "7"; value "" or null with fallback "3" becomes "3";
        // value "" with no fallback stays "".
        this.value = if ((value != null && value.isNotEmpty()) || fallbackValue == null)
            value else
            fallbackValue
    }

    /**
     * Goes through the final string getter, so an attached fallback's text is parsed instead of
     * this object's own.
     */
    private val trimmedValue: String
        get() = this.string.trim()

    override fun readBoolean(): Boolean {
        // Only a STATIC source with null or empty text returns false directly. parseBoolean gives
        // true only for "true" in any letter case, so "yes" or "1" read as false.
        if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return false
        } else {
            val trim = trimmedValue
            try {
                return java.lang.Boolean.parseBoolean(trim)
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.", trim, "boolean"), e
                )
            }
        }
    }

    override fun readDouble(): Double {
        if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0.0
        } else {
            val trim = trimmedValue
            try {
                return trim.toDouble()
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.", trim, "double"), e
                )
            }
        }
    }

    override fun readFloat(): Float {
        if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0f
        } else {
            val trim = trimmedValue
            try {
                return trim.toFloat()
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.", trim, "float"), e
                )
            }
        }
    }

    override fun readInt(): Int {
        if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0
        } else {
            val trim = trimmedValue
            try {
                // " 42 " trims to "42" and returns 42, while "4.2" or "3000000000" fail toInt and
                // are rethrown as IllegalArgumentException.
                return trim.toInt()
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.", trim, "int"), e
                )
            }
        }
    }

    override fun readLong(): Long {
        if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty()) {
            return 0L
        } else {
            val trim = trimmedValue
            try {
                return trim.toLong()
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException(
                    String.format("[Value: %s] cannot be converted to a %s.", trim, "long"), e
                )
            }
        }
    }

    override fun readString(): String {
        return if (this.source2 == EwConfigSDK.ValueSource.STATIC && value.isNullOrEmpty())
            ""
        else
            value ?: ""
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        return this.source2
    }

    fun setSource(source: EwConfigSDK.ValueSource) {
        this.source2 = source
    }

    override fun toString(): String {
        return this.string
    }

    companion object StringConfigValueHolder {
    }
}
