// Stand-in for the Flutter embedding (not the real engine): marker only, messages stay plain objects.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
