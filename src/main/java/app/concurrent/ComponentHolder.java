package app.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * One component: the factory that builds it and the keys it is found by. A set member adds its
 * instance to the set of each key instead of being the key's single provider. A component built
 * once is shared; with newEachGet every get builds a new instance (DeferredProvider).
 */
public final class ComponentHolder {
  public final ComponentFactory factory;
  public final List<ComponentKey<?>> keys = new ArrayList<>();
  public final boolean setMember;
  public final boolean newEachGet;

  public ComponentHolder(ComponentFactory factory, boolean setMember, boolean newEachGet, Class<?>... provides) {
    this.factory = factory;
    this.setMember = setMember;
    this.newEachGet = newEachGet;
    for (Class<?> type : provides) {
      keys.add(ComponentKey.of(type));
    }
  }
}
