/*
 * Builds a BindRule from a JSON object by reading five optional keys in a fixed order, each in its
 * own try block. A failure on one key stops parsing and returns a rule holding the values read so
 * far, with the remaining fields at their defaults (null or false). The conditional values are
 * flattened into (filter, value) string pairs by addFilterPairs, which appends into the list that
 * parse creates.
 */
package app.filter

import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

class BindRule(
    val changeValue: Boolean?,
    val bindProperty: String?,
    val bindOnlyFirst: Boolean,
    val appendAbTest: Boolean,
    val conditionalValues: ArrayList<Pair<String, String>>?
) {
    companion object Parser {
        /**
         * Keys are case-sensitive, and isNull is true both for a missing key and for JSON null, so
         * either case leaves the field at its default.
         */
        fun parse(jsonObject: JSONObject): BindRule {
            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            var appendAbTest = false
            var conditionalValues: ArrayList<Pair<String, String>>? = null

            try {
                // changeValue stays null only when the key is absent or null; a present value that
                // is not a boolean reads as false.
                if (!jsonObject.isNull("change_value")) changeValue = jsonObject.optBoolean("change_value", false)
            } catch (e: Exception) {
                return BindRule(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    appendAbTest,
                    conditionalValues
                )
            }
            try {
                // A non-string value such as 7 is stored as its string form "7".
                if (!jsonObject.isNull("bind_property")) bindProperty = jsonObject.optString("bind_property")
            } catch (e: Exception) {
                return BindRule(changeValue, bindProperty, false, false, null)
            }
            try {
                if (!jsonObject.isNull("bind_OnlyFirst")) bindOnlyFirst = jsonObject.optBoolean("bind_OnlyFirst")
            } catch (e: Exception) {
                return BindRule(changeValue, bindProperty, false, false, null)
            }
            try {
                if (!jsonObject.isNull("append_AbTest")) appendAbTest = jsonObject.optBoolean("append_AbTest")
            } catch (e: Exception) {
                return BindRule(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    false,
                    null
                )
            }
            try {
                // An array holds several condition objects and a lone object is one condition; any
                // other type leaves conditionalValues null.
                val conditionalSerialization = jsonObject.opt("conditional_Values")
                if (conditionalSerialization is JSONArray) {
                    val arr = conditionalSerialization
                    conditionalValues = ArrayList<Pair<String, String>>(2)
                    val length = arr.length()
                    for (i in 0 until length) {
                        // Array entries that are not JSON objects are skipped.
                        addFilterPairs(arr.optJSONObject(i) ?: continue, conditionalValues)
                    }
                    return BindRule(
                        changeValue,
                        bindProperty,
                        bindOnlyFirst,
                        appendAbTest,
                        conditionalValues
                    )
                } else if (conditionalSerialization is JSONObject) {
                    conditionalValues = ArrayList<Pair<String, String>>(1)
                    addFilterPairs(conditionalSerialization, conditionalValues)
                    return BindRule(
                        changeValue,
                        bindProperty,
                        bindOnlyFirst,
                        appendAbTest,
                        conditionalValues
                    )
                }
            } catch (e: Exception) {
                // keeps whatever was parsed before the failure
                return BindRule(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    appendAbTest,
                    conditionalValues
                )
            }
            return BindRule(
                changeValue,
                bindProperty,
                bindOnlyFirst,
                appendAbTest,
                conditionalValues
            )
        }

        /**
         * Pairs every filter name with the same value text, e.g. {"value":5,"filters":["a","b"]}
         * adds ("a","5") and ("b","5"), while "filters":"a" adds only ("a","5"). A missing value
         * or filters key adds nothing.
         */
        private fun addFilterPairs(
            conditionalSerialization: JSONObject,
            conditionalValues: ArrayList<Pair<String, String>>
        ) {
            val value: Any = conditionalSerialization.opt("value") ?: return
            val filters: Any = conditionalSerialization.opt("filters") ?: return
            if (filters is JSONArray) {
                val filtersArr = filters
                val length = filtersArr.length()
                for (j in 0 until length) {
                    // An exception here reaches the last catch in parse, which returns the pairs
                    // appended before it.
                    val filter = filtersArr.getString(j) ?: continue
                    conditionalValues.add(filter to value.toString())
                }
            } else if (filters is String) {
                conditionalValues.add(filters to value.toString())
            }
        }
    }
}
