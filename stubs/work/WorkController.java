// Stand-in for a library internal (WorkManager): stops work through its processor.
package work;

import android.util.Log;

public class WorkController implements ComponentKey {
    public final WorkProcessor processor;

    public WorkController(WorkProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void stopWork(WorkToken token, int reason) {
        Log.d("WorkController", "Stopping " + token.id + " for reason " + reason);
        processor.stopWork(token.id);
    }
}
