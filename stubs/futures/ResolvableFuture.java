// Stand-in for a library internal (futures): a future completed by whoever holds it.
package futures;

import java.util.concurrent.CompletableFuture;

public final class ResolvableFuture<V> extends CompletableFuture<V> {
    public boolean set(V value) {
        return complete(value);
    }

    public boolean setException(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
