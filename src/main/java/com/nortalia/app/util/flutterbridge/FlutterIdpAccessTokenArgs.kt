/*
 * Bundles access and refresh tokens, expiry values and two boolean flags in one immutable data
 * class.
 */
package com.nortalia.app.util.flutterbridge

import java.time.ZonedDateTime

data class FlutterIdpAccessTokenArgs(
	val accessToken: String,
	val refreshToken: String,
	val expiresIn: Int,
	val isGuest: Boolean,
	val wasRefreshed: Boolean,
	val expiresAt: ZonedDateTime
)
