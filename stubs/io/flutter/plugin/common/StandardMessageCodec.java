// Stand-in for the Flutter embedding (not the real engine): the standard codec (messages are not encoded here).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
