/*
 * Declares lookups of components by key: implementers supply the provider, set-provider and
 * deferred lookups, and the default methods build on them, with get and getNullable returning null
 * when no provider is registered.
 */
package app.concurrent;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public interface ComponentContainer {

  default <T> T getNullable(ComponentKey<T> key) {
    Provider<T> provider = getProviderOf(key);
    if (provider == null) {
      return null;
    }
    return provider.get();
  }

  default <T> Set<T> getSet(ComponentKey<T> key) {
    return getSetProvider(key).get();
  }

  default <T> Provider<T> getProvider(Class<T> anInterface) {
    return getProviderOf(ComponentKey.of(anInterface));
  }

  default <T> T get(Class<T> anInterface) {
    return getNullable(ComponentKey.of(anInterface));
  }

  <T> Provider<T> getProviderOf(ComponentKey<T> key);

  <T> Provider<Set<T>> getSetProvider(ComponentKey<T> key);

  <T> Deferred<T> getDeferred(ComponentKey<T> key);
}
