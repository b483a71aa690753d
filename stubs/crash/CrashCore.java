// Stand-in for Firebase Crashlytics internal (core): initialising opens a session.
package crash;

import settings.SettingsProvider;

public class CrashCore {
    public final CrashController controller = new CrashController();

    public void initialize(SettingsProvider settings) {
        controller.openSession();
    }
}
