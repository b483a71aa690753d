/*
 * A fresh component is built on every get() by calling the holder's factory with a new dependency
 * view that ties the holder to the registry; nothing is cached between calls.
 */
package app.concurrent;

import com.google.firebase.inject.Provider;

/** Wraps a component with the container. */
public final class DeferredProvider implements Provider {
  public final ComponentRegistry factory;
  public final ComponentHolder component;

  public DeferredProvider(ComponentRegistry factory, ComponentHolder component) {
    this.factory = factory;
    this.component = component;
  }

  @Override
  public Object get() {
    ComponentRegistry registry = this.factory;
    ComponentHolder holder = component;
    return holder.factory.create(new ComponentDependency(holder, registry));
  }
}
