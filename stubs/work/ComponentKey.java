// Stand-in for a library internal (WorkManager): what stops the work of a token for a reason.
package work;

public interface ComponentKey {
    void stopWork(WorkToken token, int reason);
}
