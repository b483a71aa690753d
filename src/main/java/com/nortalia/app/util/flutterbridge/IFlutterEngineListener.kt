/*
 * Receives the engine each time createInstanceWithEngine sets up the channel.
 */
package com.nortalia.app.util.flutterbridge

import io.flutter.embedding.engine.FlutterEngine

interface IFlutterEngineListener {
    fun onFlutterEngineCreated(flutterEngine: FlutterEngine)
}
