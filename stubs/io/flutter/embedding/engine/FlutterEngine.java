// Stand-in for the Flutter embedding (not the real engine): the engine: its Dart executor, plug-ins and platform views.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final PluginRegistry plugins;

    /**
     * Unlike the real engine, nothing native starts; only the executor, plug-ins and platform
     * views are built.
     */
    public FlutterEngine(Context context) {
        Context applicationContext = context.getApplicationContext();
        platformViewsController = new PlatformViewsController(applicationContext);
        plugins = new PluginRegistry(applicationContext, dartExecutor.getBinaryMessenger(), platformViewsController.getRegistry());
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }
}
