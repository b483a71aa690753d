// Stand-in for the Flutter embedding (not the real engine): carries channel traffic as plain objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Used by MethodChannel; null removes the handler for that channel name. */
    void setChannelHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Used by MethodChannel to send a call to the Dart side; result may be null. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result);

    /** Used by EventChannel; null removes the stream handler for that channel name. */
    void setChannelStreamHandler(String channel, EventChannel.StreamHandler handler);
}
