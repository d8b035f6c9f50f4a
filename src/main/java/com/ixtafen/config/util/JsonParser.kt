/*
 * Decides whether an operator-style JSON query matches values that a caller-supplied lookup
 * function returns for each field name. `matches` passes the root object to `matchObject`, which
 * walks its keys. The keys `$and`, `$or`, `$nor` and `$not` recurse through `matchAll`,
 * `matchAny`, `matchNone` and `matchNot`, and any other key is a field name whose rule
 * `matchField` checks against `lookup(key)`. Ordering operators use `compareValues`, which
 * compares doubles when both sides are numbers and Semver versions otherwise. No state is kept
 * between calls.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver
import org.json.JSONArray
import org.json.JSONObject

object JsonParser {
    /**
     * An empty array yields true; evaluation stops at the first element that fails.
     */
    private fun matchAll(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val child = array.optJSONObject(i)
            if (!matchObject(child, lookup)) {
                return false
            }
        }
        return true
    }

    private fun matchObject(json: JSONObject, lookup: (String) -> Any?): Boolean {
        // Starts true so an object with no keys matches. Each key overwrites the result, and the
        // loop stops at the first false, so sibling keys act as an implicit AND. A logical key
        // whose value has the wrong JSON type leaves the result unchanged and is ignored.
        var result = true
        for (key in json.keys()) {
            when (key) {
                "\$and" -> {
                    val value = json.optJSONArray(key)
                    if (value != null) {
                        result = matchAll(value, lookup)
                    }
                }

                "\$or" -> {
                    val value = json.optJSONArray(key)
                    if (value != null) {
                        result = matchAny(value, lookup)
                    }
                }

                "\$nor" -> {
                    val value = json.optJSONArray(key)
                    if (value != null) {
                        result = matchNone(value, lookup)
                    }
                }

                "\$not" -> {
                    val value = json.optJSONObject(key)
                    if (value != null) {
                        result = matchNot(value, lookup)
                    }
                }

                else -> {
                    val value = json.opt(key)
                    if (value != null) {
                        result = matchField(key, value, lookup)
                    }
                }
            }
            if (!result) {
                break
            }
        }
        return result
    }

    private fun matchBetween(rules: Any?, value: Any?): Boolean {
        // The rule must be an array of at least two entries, read as [min, max]; any further
        // entries are ignored.
        if (rules !is JSONArray || rules.length() < 2 || value == null) {
            return false
        }
        val min = rules.opt(0) ?: return false
        val max = rules.opt(1) ?: return false
        // Both ends are inclusive: for [1, 5] and value 3, the checks 3 >= 1 and 3 <= 5 both hold,
        // so the result is true.
        return compareValues(min, value, { a, b -> a >= b }) { r, v ->
            r.isGreaterThanOrEqualTo(v)
        } && compareValues(max, value, { a, b -> a <= b }, { r, v ->
            r.isLowerThanOrEqualTo(v)
        })
    }

    private inline fun compareValues(
        rules: Any?,
        value: Any?,
        compareStrict: (Double, Double) -> Boolean,
        compareLoose: (Semver, String) -> Boolean,
    ): Boolean {
        if (value == null) {
            return false
        }
        // Both numeric means a double comparison with the looked-up value on the left. Otherwise
        // the looked-up value is parsed as a Semver and compared against the rule's text, so a
        // non-version value reaches the Semver parser and does not match.
        return if (value is Number && rules is Number) {
            // Numbers of any boxed type are widened here, so an Int 3 and a Double 3.0 compare as
            // equal.
            compareStrict(value.toDouble(), rules.toDouble())
        } else {
            try {
                compareLoose(Semver(value.toString()), rules.toString())
            } catch (e: Exception) {
                false
            }
        }
    }

    private fun matchField(key: String, json: Any, lookup: (String) -> Any?): Boolean {
        // The lookup runs before the rule's shape is examined, including for `$null` and
        // `$notNull`.
        val value = lookup(key)
        // Only a single-key object is read as an operator. An unknown operator, or one whose value
        // is absent, falls through to the array and equality checks below. For example, `{"$gt":
        // 2}` with value 3 gives true because 3.0 > 2.0.
        if (json is JSONObject && json.length() == 1) {
            val kv = json.keys().iterator()
            if (kv.hasNext()) {
                val k = kv.next()
                val v = json.opt(k)
                if (v != null) {
                    // `$eq`, `$ne` and list membership use Java `equals`, so differing boxed types
                    // such as 1 and 1.0 are unequal. `$null: true` matches a missing value and
                    // `$null: false` a present one. `$regex` finds the pattern anywhere in the
                    // value's text. `$not` re-evaluates the inner rule for the same key and
                    // negates it.
                    when (k) {
                        "\$eq" -> return v == value
                        "\$ne" -> return v != value
                        "\$in" -> return containsValue(v, value)
                        "\$notIn" -> return notInArray(v, value)
                        "\$gt" -> return compareValues(v, value, { a, b -> a > b }) { r, n ->
                            r.isGreaterThan(n)
                        }

                        "\$gte" -> return compareValues(v, value, { a, b -> a >= b }) { r, n ->
                            r.isGreaterThanOrEqualTo(n)
                        }

                        "\$lt" -> return compareValues(v, value, { a, b -> a < b }) { r, n ->
                            r.isLowerThan(n)
                        }

                        "\$lte" -> return compareValues(v, value, { a, b -> a <= b }) { r, n ->
                            r.isLowerThanOrEqualTo(n)
                        }

                        "\$null" -> return (v == true) == (value == null)
                        "\$notNull" -> return (v == true) == (value != null)
                        "\$contains" -> return matchString(v, value) { it, s -> it in s }
                        "\$notContains" -> return matchString(v, value) { it, s -> it !in s }
                        "\$startsWith" -> return matchString(v, value) { it, s -> s.startsWith(it) }
                        "\$endsWith" -> return matchString(v, value) { it, s -> s.endsWith(it) }
                        "\$between" -> return matchBetween(v, value)
                        "\$regex" -> return value != null && v.toString().toRegex()
                            .containsMatchIn(value.toString())

                        "\$not" -> return !matchField(key, v, lookup)
                    }
                }
            }
        }
        // A bare array rule means the value must equal one of its entries.
        if (json is JSONArray) {
            return containsValue(json, value)
        }
        return (json == value)
    }

    private fun containsValue(array: Any?, value: Any?): Boolean {
        if (array !is JSONArray) {
            return false
        }
        // A missing value is never a member.
        if (value == null) {
            return false
        }
        for (i in 0 until array.length()) {
            if (array.opt(i) == value) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when no element matches, so an empty array yields true.
     */
    private fun matchNone(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val value = array.optJSONObject(i)
            if (matchObject(value, lookup)) {
                return false
            }
        }
        return true
    }

    private fun matchNot(json: JSONObject, lookup: (String) -> Any?): Boolean {
        return !matchObject(json, lookup)
    }

    private fun notInArray(array: Any?, value: Any?): Boolean {
        // A non-array rule fails both `$in` and `$notIn`.
        if (array !is JSONArray) {
            return false
        }
        if (value == null) {
            // A missing value always passes `$notIn` while failing `$in`, so the two are not
            // complements when the value is null.
            return true
        }
        for (i in 0 until array.length()) {
            if (array.opt(i) == value) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true when any element matches, so an empty array yields false.
     */
    private fun matchAny(array: JSONArray, lookup: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val value = array.optJSONObject(i)
            if (matchObject(value, lookup)) {
                return true
            }
        }
        return false
    }

    // The rule string is passed first, the looked-up value second; a missing value never matches.
    private inline fun matchString(
        lhs: Any?,
        rhs: Any?,
        compare: (String, String) -> Boolean,
    ): Boolean {
        if (rhs == null) {
            return false
        }
        // A numeric rule is compared as text, so a rule of 12 with `$contains` matches the value
        // "a12".
        return compare(lhs.toString(), rhs.toString())
    }

    /**
     * The lookup may be called several times for one key when several rules name it.
     */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return matchObject(jObject, map)
    }
}
