package com.ixtafen.sdkx

/**
 * Marks declarations meant only for the SDK's own modules (injection, base classes).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class InternalApi
