// Stand-in for a library internal (work constraints): hears a tracker's new state.
package constraints;

public interface StateListener<T> {
    void onStateChanged(T state);
}
