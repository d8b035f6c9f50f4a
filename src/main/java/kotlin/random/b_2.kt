package kotlin.random

/**
 * A thread local [java.util.Random] backed random number generator.
 */
internal class b_2 : a_2() {
    /**
     * Each thread gets its own java.util.Random, so threads never share one generator instance.
     */
    private val implStorage = object : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

    /**
     * A random number generator this [Random] delegates to.
     */
    override fun a(): java.util.Random = implStorage.get()
}
