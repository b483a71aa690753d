/*
 * Wraps a map from string keys to boolean toggle states in one immutable data class.
 */
package com.nortalia.app.util.flutterbridge

data class FlutterFeatureToggleWrapper(
	val featureToggles: Map<String, Boolean>
)
