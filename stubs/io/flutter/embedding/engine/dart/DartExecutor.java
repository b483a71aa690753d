// Stand-in for the Flutter embedding (not the real engine): runs the Dart entrypoint and owns the messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final DartMessenger messenger = new DartMessenger();
    private DartEntrypoint entrypoint;

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /** There is no Dart code here: the entrypoint is only kept, once. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (this.entrypoint != null) {
            throw new IllegalStateException("The Dart entrypoint already runs");
        }
        this.entrypoint = entrypoint;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
