package app.range

public interface ClosedRange<T : Comparable<T>> {
  /**
   * The minimum value in the range.
   */
  public val start: T

  /**
   * The maximum value in the range (inclusive).
   *
   * If there are no values in the range (that is [endInclusive] is less than [start]), this property contains some
   * value that is not in the range.
   */
  public val endInclusive: T

  public object ClosedRangeOps {
    /**
     * Checks whether the specified [value] belongs to the given [range]
     * including its start and endInclusive values.
     */
    @JvmStatic
    public fun <T : Comparable<T>> contains(range: ClosedRange<T>, value: T): Boolean {
      // Both bounds are inclusive. When start exceeds endInclusive, no value can pass both tests,
      // so an empty range contains nothing.
      return value >= range.start && value <= range.endInclusive
    }
    /**
     * Checks whether the given [range] contains no values, that is its start value is greater than its endInclusive value.
     */
    @JvmStatic
    public fun <T : Comparable<T>> isEmpty(range: ClosedRange<T>): Boolean {
      // Equal bounds hold exactly one value, so only start strictly greater than endInclusive
      // counts as empty.
      return range.start > range.endInclusive
    }
  }
}
