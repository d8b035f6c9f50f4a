/*
 * Serializable data holder with string fields, a hidable flag defaulting to true, and a mutable
 * integer list defaulting to 1, 3, 7, 14.
 */
package com.ixtafen.service.update.info

import java.io.Serializable

class ConfigInfo : Serializable {
    var id = ""
    var title = ""
    var content = ""
    var hidable = true
    var removeButton = ""
    var closeButton = ""
    var redirectButton = ""
    var url = ""
    var policies = mutableListOf(1, 3, 7, 14)
}
