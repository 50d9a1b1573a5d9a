/*
 * Mutable row for one proxy, whose delay starts at -1 before any value is set.
 */
package com.pelmelio.mvp.model

class ProxyModel {

    var checked = false
    var name: String? = null
    var delay = -1
}
