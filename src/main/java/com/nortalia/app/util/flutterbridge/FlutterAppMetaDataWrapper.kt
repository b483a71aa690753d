package com.nortalia.app.util.flutterbridge

/**
 * A wrapper for the global URL, package name and app version code.
 */
data class FlutterAppMetaDataWrapper (
    val globalUrl: String,
    val packageName: String,
    val appVersionCode: Int
        )
