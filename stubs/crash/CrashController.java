// Stand-in for Firebase Crashlytics internal (controller): the open session, flags and where events go.
package crash;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CrashController {
    public final CrashHandler crashHandler = new CrashHandler();
    public final SessionReporter sessionReporter = new SessionReporter();
    public final Map<String, Boolean> flags = new ConcurrentHashMap<>();
    private volatile String currentSessionId;

    public String getCurrentSessionId() {
        return currentSessionId;
    }

    public void openSession() {
        currentSessionId = UUID.randomUUID().toString().replace("-", "");
    }

    public void writeFlag(String name, Boolean value) {
        flags.put(name, value);
    }
}
