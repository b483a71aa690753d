// Stand-in for a library internal (data transport runtime; no backend): uploads are kept in a list and logged.
package runtime;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransportHost {
    private static final TransportHost INSTANCE = new TransportHost();
    public final Uploader uploader = new Uploader();

    public static TransportHost getInstance() {
        return INSTANCE;
    }

    public static final class Uploader {
        public final List<SendContext> uploads = Collections.synchronizedList(new ArrayList<>());

        public void upload(SendContext context, int attempt) {
            uploads.add(context);
            Log.i("TRuntime.Uploader", "No backend: upload " + attempt + " for " + context + " kept locally");
        }
    }
}
