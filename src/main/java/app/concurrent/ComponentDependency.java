/*
 * Gives a component's factory a container whose look-ups all pass straight to the registry, so a
 * factory can reach any single, set or deferred key the registry holds. It keeps the holder being
 * built next to the registry that owns it.
 */
package app.concurrent;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

/** The container a factory gets: look-ups go to the registry that holds the component. */
public final class ComponentDependency implements ComponentContainer {
  public final ComponentHolder holder;
  public final ComponentRegistry registry;

  public ComponentDependency(ComponentHolder holder, ComponentRegistry registry) {
    this.holder = holder;
    this.registry = registry;
  }

  @Override
  public <T> Provider<T> getProviderOf(ComponentKey<T> key) {
    return registry.getProviderOf(key);
  }

  @Override
  public <T> Provider<Set<T>> getSetProvider(ComponentKey<T> key) {
    return registry.getSetProvider(key);
  }

  @Override
  public <T> Deferred<T> getDeferred(ComponentKey<T> key) {
    return registry.getDeferred(key);
  }
}
