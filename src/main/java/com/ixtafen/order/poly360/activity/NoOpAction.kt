/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package com.ixtafen.order.poly360.activity

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
