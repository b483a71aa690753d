/*
 * Maps each key to a single provider, a set of member providers or a deferred that waits for a
 * provider. add builds the holder's provider and records it under every key inside the lock. It
 * also queues the work of reaching sets and deferreds already handed out, and that work runs after
 * the lock is released. Look-ups are synchronized on the registry and never build an instance
 * themselves; building happens only when a returned provider's get is called.
 */
package app.concurrent;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The container a program creates from its components. A missing key gives a null provider, an
 * empty set or a deferred that waits; a component added later reaches the sets and deferreds
 * already handed out.
 */
public final class ComponentRegistry implements ComponentContainer {
  private final Map<ComponentKey<?>, Provider<?>> providers = new HashMap<>();
  private final Map<ComponentKey<?>, LazySet<?>> sets = new HashMap<>();
  private final Map<ComponentKey<?>, PendingProvider<?>> pending = new HashMap<>();

  public ComponentRegistry(ComponentHolder... holders) {
    for (ComponentHolder holder : holders) {
      add(holder);
    }
  }

  /** Adds a component; a second single provider for a key is refused. */
  public void add(ComponentHolder holder) {
    // A shared component wraps its DeferredProvider in Lazy so the factory runs once, on the first
    // get; a newEachGet component uses the DeferredProvider directly.
    Provider<?> provider = holder.newEachGet
        ? new DeferredProvider(this, holder)
        : new Lazy<Object>(new DeferredProvider(this, holder));
    // Hand-on tasks are collected here and run after the synchronized block, so whatever they
    // trigger does not run while the registry lock is held.
    List<Runnable> handOn = new ArrayList<>();
    synchronized (this) {
      for (ComponentKey<?> key : holder.keys) {
        if (holder.setMember) {
          handOn.add(new BackgroundTask(sets.computeIfAbsent(key, k -> new LazySet<>()), 0, provider));
        } else {
          // Checked per key, so a holder with two keys can fail on its second key after its first
          // was already stored.
          if (providers.containsKey(key)) {
            throw new IllegalArgumentException("More than one component provides " + key);
          }
          providers.put(key, provider);
          // A deferred handed out before this provider existed is removed from pending and queued
          // to receive it; later getDeferred calls find the provider in providers instead.
          PendingProvider<?> waiting = pending.remove(key);
          if (waiting != null) {
            handOn.add(new TaskRunnable(waiting, 0, provider));
          }
        }
      }
    }
    for (Runnable task : handOn) {
      task.run();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> Provider<T> getProviderOf(ComponentKey<T> key) {
    return (Provider<T>) providers.get(key);
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> Provider<Set<T>> getSetProvider(ComponentKey<T> key) {
    return (LazySet<T>) sets.computeIfAbsent(key, k -> new LazySet<>());
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> Deferred<T> getDeferred(ComponentKey<T> key) {
    Provider<T> provider = (Provider<T>) providers.get(key);
    if (provider != null) {
      // A key that is already provided gets a fresh PendingProvider wrapping it, so whenAvailable
      // calls the handler at once.
      return new PendingProvider<>(provider);
    }
    return (PendingProvider<T>) pending.computeIfAbsent(key, k -> new PendingProvider<>());
  }
}
