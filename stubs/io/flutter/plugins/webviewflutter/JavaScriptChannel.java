// Stand-in for the webview_flutter plug-in (no web view): messages posted from JavaScript are kept for the handler.
package io.flutter.plugins.webviewflutter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JavaScriptChannel {
    public final String channelName;
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public JavaScriptChannel(String channelName) {
        this.channelName = channelName;
    }

    public static void a(JavaScriptChannel channel, String message) {
        channel.messages.add(message);
    }
}
