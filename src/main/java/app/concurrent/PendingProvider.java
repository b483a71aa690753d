/*
 * Stands for a component that may arrive later: get goes to the delegate, which returns null while
 * it is NOT_PROVIDED. whenAvailable calls the handler at once if a provider is already set.
 * Otherwise it chains the handler after the earlier listeners, so that when the listener is
 * called, all handlers run in the order they were added.
 */
package app.concurrent;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * A component that may arrive later. get() is null until it is provided (TaskRunnable 0), and
 * listeners given to whenAvailable hear of it once.
 */
public final class PendingProvider<T> implements Provider<T>, Deferred<T> {
  public static final Provider<Object> NOT_PROVIDED = () -> null;

  public volatile Provider<T> delegate;
  public Deferred.DeferredHandler<T> listener = provider -> { };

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
  public void whenAvailable(Deferred.DeferredHandler<T> next) {
    // The delegate is read again under the lock, so a provider set between the first read and
    // taking the lock goes to the handler at once instead of being chained.
    Provider<T> provided = delegate;
    if (provided == NOT_PROVIDED) {
      synchronized (this) {
        provided = delegate;
        if (provided == NOT_PROVIDED) {
          Deferred.DeferredHandler<T> previous = listener;
          listener = provider -> {
            previous.handle(provider);
            next.handle(provider);
          };
          return;
        }
      }
    }
    next.handle(provided);
  }
}
