package app.range

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    /**
     * The minimum value in the range.
     */
    override val start: Int get() = first

    /**
     * The maximum value in the range (inclusive).
     */
    override val endInclusive: Int get() = last

    /**
     * Checks whether the specified [value] belongs to the range.
     */
    public operator fun contains(value: Int): Boolean = first <= value && value <= last

    /**
     * Checks whether the range is empty.
     */
    public override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal whatever their bounds, so 1..0 equals 5..2.
     */
    public override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() ||
                                    first == other.first && last == other.last)

    /**
     * Every empty range hashes to -1 to agree with equals. For example, 2..5 hashes to 31*2+5 =
     * 67.
     */
    public override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)

    public override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
