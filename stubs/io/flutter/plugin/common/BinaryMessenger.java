// Stand-in for the Flutter embedding (not the real engine): the messenger between native code and the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeDart(String channel, MethodCall call, MethodChannel.Result result);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
