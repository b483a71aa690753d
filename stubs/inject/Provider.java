// Stand-in for a library internal (dependency injection): gives a value on request.
package inject;

public interface Provider<T> {
    T get();
}
