package app.concurrent;

import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The set of a key's set members. Providers are queued until the first get, which resolves them
 * all once; members added later are resolved at once (BackgroundTask 0).
 */
public final class LazySet<T> implements Provider<Set<T>> {
  public volatile Set<T> values;
  public final List<Provider<T>> providers = new ArrayList<>();

  @Override
  public Set<T> get() {
    if (values == null) {
      synchronized (this) {
        if (values == null) {
          Set<T> resolved = new CopyOnWriteArraySet<>();
          for (Provider<T> provider : providers) {
            resolved.add(provider.get());
          }
          providers.clear();
          values = resolved;
        }
      }
    }
    return Collections.unmodifiableSet(values);
  }
}
