// Stand-in for a library internal (WorkManager): stops work through its processor.
package work;

import android.util.Log;

import androidx.work.WorkerParameters;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncher;

public class WorkController implements WorkLauncher {
    public final WorkProcessor processor;

    public WorkController(WorkProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void startWork(StartStopToken token, WorkerParameters.RuntimeExtras extras) {
        // Unlike WorkManager's launcher, which starts work through its processor, this stub always
        // throws.
        throw new UnsupportedOperationException("Work is started through the processor");
    }

    @Override
    public void stopWork(StartStopToken token, int reason) {
        Log.d("WorkController", "Stopping " + token.getId() + " for reason " + reason);
        processor.stopWork(token.getId().getWorkSpecId());
    }
}
