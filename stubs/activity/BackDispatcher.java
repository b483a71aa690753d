// Stand-in for a library internal (activity back handling): what a back gesture runs.
package activity;

public class BackDispatcher {
    private final Runnable onBack;

    public BackDispatcher(Runnable onBack) {
        this.onBack = onBack;
    }

    public void onBackPressed() {
        onBack.run();
    }
}
