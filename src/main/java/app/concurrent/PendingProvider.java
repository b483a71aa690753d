package app.concurrent;

import inject.Deferred;
import inject.Provider;

/**
 * A component that may arrive later. get() is null until it is provided (TaskRunnable 0), and
 * listeners given to whenAvailable hear of it once.
 */
public final class PendingProvider<T> implements Provider<T>, Deferred<T> {
  public static final Provider<Object> NOT_PROVIDED = () -> null;

  public volatile Provider<T> delegate;
  public Deferred.DeferredListener<T> listener = provider -> { };

  @SuppressWarnings("unchecked")
  public PendingProvider() {
    this.delegate = (Provider<T>) (Provider<?>) NOT_PROVIDED;
  }

  public PendingProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public T get() {
    return delegate.get();
  }

  @Override
  public void whenAvailable(Deferred.DeferredListener<T> next) {
    Provider<T> provided = delegate;
    if (provided == NOT_PROVIDED) {
      synchronized (this) {
        provided = delegate;
        if (provided == NOT_PROVIDED) {
          Deferred.DeferredListener<T> previous = listener;
          listener = provider -> {
            previous.onAvailable(provider);
            next.onAvailable(provider);
          };
          return;
        }
      }
    }
    next.onAvailable(provided);
  }
}
