// Stand-in for a library internal (dependency injection): a value that may become available later.
package inject;

public interface Deferred<T> {
    void whenAvailable(DeferredListener<T> listener);

    interface DeferredListener<T> {
        void onAvailable(Provider<T> provider);
    }
}
