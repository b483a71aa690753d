// Stand-in for Firebase Crashlytics internal (no crash server): events are kept in a list and logged.
package crash;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionReporter {
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public void persistEvent(Throwable throwable, Thread thread, String sessionId, String type, long timestamp, boolean fatal) {
        events.add(new Event(throwable, thread.getName(), sessionId, type, timestamp, fatal));
        Log.i("FirebaseCrashlytics", "Kept " + type + " event for session " + sessionId + ": " + throwable);
    }

    public static final class Event {
        public final Throwable throwable;
        public final String threadName;
        public final String sessionId;
        public final String type;
        public final long timestamp;
        public final boolean fatal;

        Event(Throwable throwable, String threadName, String sessionId, String type, long timestamp, boolean fatal) {
            this.throwable = throwable;
            this.threadName = threadName;
            this.sessionId = sessionId;
            this.type = type;
            this.timestamp = timestamp;
            this.fatal = fatal;
        }
    }
}
