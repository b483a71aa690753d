/*
 * Holds two strings, Target and Type, in an immutable data class with value equality.
 */
package com.nortalia.app.util.flutterbridge

data class FlutterCloudMessagingDataWrapper(
	val Target: String,
	val Type: String,
)
