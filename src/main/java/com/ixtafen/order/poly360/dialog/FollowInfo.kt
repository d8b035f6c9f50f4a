/*
 * Plain holder for a follow target's URL and type string.
 */
package com.ixtafen.order.poly360.dialog

class FollowInfo {
    val url:String? = null
    val type:String? = null
}
