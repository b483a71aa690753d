// Stand-in for the Flutter embedding (not the real engine): messages stay plain Java objects, so a codec only names the kind.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
