// Stand-in for Google Play services tasks: the side that completes a task.
package tasks;

public final class TaskSource<T> {
    public final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.setResult(result);
    }
}
