package app.range

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(
    first: Int,
    private val end: Int,
    private val step: Int
) : IntIterator() {
    private var nextExists = if (step > 0) first <= end else first >= end
    /**
     * When there is no first value, nextValue starts at end, so nextInt takes the end branch and
     * throws.
     */
    private var nextValue = if (nextExists) first else end

    override fun hasNext(): Boolean = nextExists

    override fun nextInt(): Int {
        val value = nextValue
        // Iteration stops when the value equals end, not when it passes it, so end must be first
        // plus a whole number of steps.
        if (value == end) {
            if (!nextExists) throw NoSuchElementException()
            nextExists = false
        }
        else {
            nextValue += step
        }
        return value
    }
}
