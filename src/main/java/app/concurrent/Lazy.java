/*
 * Caches a provider's value behind double-checked locking: the volatile field is read without the
 * lock, and only a caller that still sees UNSET inside the lock calls the provider. UNSET marks
 * the empty state so that a null result is cached too, and the provider is dropped once used.
 */
package app.concurrent;

import com.google.firebase.inject.Provider;

/** Computes its value once, on the first get, and returns the same value afterwards. */
public final class Lazy<T> implements Provider<T> {
  private static final Object UNSET = new Object();
  private volatile Object value = UNSET;
  private Provider<T> provider;

  public Lazy(Provider<T> provider) {
    this.provider = provider;
  }

  public static <T> Lazy<T> ofValue(T value) {
    Lazy<T> lazy = new Lazy<>(null);
    lazy.value = value;
    return lazy;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = value;
    if (result == UNSET) {
      synchronized (this) {
        result = value;
        if (result == UNSET) {
          result = provider.get();
          value = result;
          provider = null;
        }
      }
    }
    return (T) result;
  }
}
