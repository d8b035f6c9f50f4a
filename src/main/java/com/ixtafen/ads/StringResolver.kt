/*
 * Looks up string resources by name at runtime and returns an empty string when no resource has
 * that name.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.res.Resources

internal class StringResolver(context: Context) {
    private val resources: Resources = context.resources
    /**
     * Takes the package from a known resource, so lookups use the resource package rather than the
     * application id.
     */
    private val packageName = resources.getResourcePackageName(R.string.dummy_string)
    
    fun getStringByName(name: String): String {
        val identifier = resources.getIdentifier(name, "string", packageName)
        return if (identifier == 0) "" else resources.getString(identifier)
    }
}
