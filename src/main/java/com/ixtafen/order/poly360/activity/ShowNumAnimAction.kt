/*
 * A singleton no-argument function object whose invoke does nothing.
 */
package com.ixtafen.order.poly360.activity

internal object ShowNumAnimAction : () -> Unit {
    override fun invoke() {

    }
}
