/*
 * Percent-decodes a Uri and trims all edge slashes, so "/a%20b/" gives route "a b".
 */
package com.nortalia.app.util

import android.net.Uri

data class VRoute constructor(private val uri: Uri) {
    val route: String

    init {
        val path = Uri.decode(uri.toString()).trimStart('/')
        route = path.trimEnd('/')
    }
}
