// Stand-in for a library internal (WorkManager): cancels work by the string form of its id.
package work;

public final class WorkCanceller {
    private WorkCanceller() {
    }

    public static void cancel(WorkController controller, String id) {
        controller.processor.stopWork(id);
    }
}
