// Stand-in for a library internal (WorkManager model): identifies one piece of work.
package workmodel;

public final class WorkId {
    public final String workSpecId;

    public WorkId(String workSpecId) {
        this.workSpecId = workSpecId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WorkId && ((WorkId) other).workSpecId.equals(workSpecId);
    }

    @Override
    public int hashCode() {
        return workSpecId.hashCode();
    }

    @Override
    public String toString() {
        return "WorkId(" + workSpecId + ")";
    }
}
