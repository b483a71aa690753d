// Stand-in for a library internal (WorkManager): one run of a piece of work.
package work;

import workmodel.WorkId;

public final class WorkToken {
    public final WorkId id;

    public WorkToken(WorkId id) {
        this.id = id;
    }
}
