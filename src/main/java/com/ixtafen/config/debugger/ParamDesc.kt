/*
 * Pairs a config key with a display name and an optional description; key is private, so callers
 * can read only name and desc.
 */
package com.ixtafen.config.debugger

data class ParamDesc(private val key: String, val name: String, val desc: String?)
