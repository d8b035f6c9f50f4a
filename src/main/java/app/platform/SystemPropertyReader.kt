/*
 * Reads Android system properties by name through reflection and returns null, or a default, when
 * the lookup fails.
 */
package app.platform

internal object SystemPropertyReader {
    fun getBooleanProperty(key: String, defaultValue: Boolean = false): Boolean {
        var result = defaultValue
        try {
            val value = getSystemProperty(key)
            // A failed lookup keeps defaultValue, and any present text other than "true" in some
            // letter case gives false.
            if (value != null) {
                result = java.lang.Boolean.parseBoolean(value)
            }
        } catch (e: Exception) {
        }
        return result
    }

    // Reads android.os.SystemProperties through reflection since the class is hidden
    fun getSystemProperty(key: String): String? {
        try {
            val propCls = Class.forName("android.os.SystemProperties")
            val get = propCls.getMethod("get", String::class.java)
            get?.isAccessible = true
            // invoke gets null as the receiver because get is a static method.
            return get?.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
