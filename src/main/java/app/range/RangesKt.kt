/*
 * Integer range helpers: an exclusive-end until, clamping functions and a descending progression.
 */
package app.range

/**
 * Returns a range from this value up to but not including [toValue].
 */
infix fun Int.until(toValue : Int): IntRange {
  // toValue - 1 would overflow at Int.MIN_VALUE, so an empty range is returned there. Otherwise 3
  // until 6 gives 3..5, and 5 until 5 gives the empty 5..4.
  if (toValue <= Int.MIN_VALUE) return IntRange.EMPTY
  return IntRange(this, toValue - 1)
}

/**
 * Ensures that this value is not less than [minimumValue].
 */
fun Int.coerceAtLeast(minimumValue: Int): Int {
  return if (this < minimumValue) minimumValue else this
}
public fun Long.coerceAtLeast(minimumValue: Long): Long {
  return if (this < minimumValue) minimumValue else this
}

public fun Int.coerceAtMost(maximumValue: Int): Int {
  return if (this > maximumValue) maximumValue else this
}
public fun Long.coerceAtMost(maximumValue: Long): Long {
  return if (this > maximumValue) maximumValue else this
}
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
  // For example, 12.coerceIn(0, 10) returns 10 and (-3).coerceIn(0, 10) returns 0, while bounds
  // given in the wrong order throw.
  if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

public infix fun Int.downTo(to: Int): IntProgression {
  // Uses step -1, so 5 downTo 2 covers 5, 4, 3, 2.
  return IntProgression.Companion.fromClosedRange(this, to, -1)
}
