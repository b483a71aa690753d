/*
 * Token values copied from Flutter arguments into the session store.
 */
package com.nortalia.app.util.flutterbridge

import java.time.ZonedDateTime

data class IdpAccessTokenData(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int,
    val isGuest: Boolean,
    val expiresAt: ZonedDateTime?
)
