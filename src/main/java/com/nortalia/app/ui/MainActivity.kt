package com.nortalia.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import bridalor.flutter.bridalor_video.BridalorProgrammableVideoPlugin
import com.nortalia.app.util.VRoute
import com.nortalia.app.util.flutterbridge.FlutterMethodChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

/**
 * The launcher: starts the Flutter engine and bridge, registers the video plug-in on that engine
 * and hands the route it was opened with to Dart.
 */
class MainActivity : Activity() {

    companion object {
        const val EXTRA_ROUTE = "route"

        /** The route is the intent's data too, so that notifications with different routes get different PendingIntents. */
        fun newIntent(context: Context, route: VRoute): Intent =
            Intent(context, MainActivity::class.java).setData(Uri.parse(route.route)).putExtra(EXTRA_ROUTE, route.route)
    }

    private lateinit var engine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FlutterMethodChannel.createInstanceWithEngine(applicationContext, null)
        engine = FlutterEngineCache.getInstance().get(FlutterMethodChannel.FLUTTER_ENGINE_ID)!!
        if (!engine.plugins.has(BridalorProgrammableVideoPlugin::class.java)) {
            engine.plugins.add(BridalorProgrammableVideoPlugin())
        }
        engine.plugins.attachToActivity(this)
        pushRoute(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        pushRoute(intent)
    }

    private fun pushRoute(intent: Intent) {
        val route = intent.getStringExtra(EXTRA_ROUTE) ?: return
        MethodChannel(engine.dartExecutor.binaryMessenger, "flutter/navigation").invokeMethod("pushRoute", route)
    }

    override fun onDestroy() {
        engine.plugins.detachFromActivity()
        super.onDestroy()
    }
}
