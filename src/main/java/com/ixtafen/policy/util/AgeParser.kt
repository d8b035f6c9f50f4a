/*
 * Turns age text into an Int and throws NumberFormatException for non-numeric text.
 */
package com.ixtafen.policy.util

internal object AgeParser : (String) -> Int {
  override fun invoke(age: String): Int {
    return age.toInt()
  }
}
