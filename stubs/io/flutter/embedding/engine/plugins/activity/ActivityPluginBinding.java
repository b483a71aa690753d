// Stand-in for the Flutter embedding (not the real engine): hands a plug-in the activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
