package com.ixtafen.service.core.info

/**
 * One online parameter as IxtafenServiceConfig hands it over: its key and its value (null when
 * neither the remote config nor the cache has one).
 */
class ValueInfo(val key: String, val value: Any?)
