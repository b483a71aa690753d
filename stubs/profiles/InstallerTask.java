// Stand-in for a library internal (ART profile installer): this app ships no profile, so it only logs.
package profiles;

import android.content.Context;
import android.util.Log;

public class InstallerTask implements Runnable {
    public final int type;
    public final Context context;

    public InstallerTask(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("ProfileInstaller", "No profile to install for " + context.getPackageName());
    }
}
