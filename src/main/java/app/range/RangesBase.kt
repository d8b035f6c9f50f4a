/*
 * Declares an open, internal base class with no members or behavior.
 */
package app.range

internal open class RangesBase
