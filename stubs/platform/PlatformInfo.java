// Stand-in for a library internal (platform info): facts about the platform for one app instance.
package platform;

import core.CoreInstance;

public class PlatformInfo {
    public final CoreInstance core;

    public PlatformInfo(CoreInstance core) {
        this.core = core;
    }
}
