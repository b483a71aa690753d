// Stand-in for Firebase Crashlytics internal (crash handler): marks while a crash is being handled.
package crash;

import java.util.concurrent.atomic.AtomicBoolean;

public class CrashHandler {
    public final AtomicBoolean isHandlingException = new AtomicBoolean(false);
}
