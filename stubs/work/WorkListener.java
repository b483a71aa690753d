// Stand-in for a library internal (WorkManager): hears that work has finished or was stopped.
package work;

import workmodel.WorkId;

public interface WorkListener {
    void onWorkFinished(WorkId id, boolean needsReschedule);
}
