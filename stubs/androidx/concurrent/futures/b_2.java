// Stands in for androidx.concurrent:concurrent-futures (not on the build's class path): b_2 is the
// short name of CallbackToFutureAdapter.Completer, b(...) of its set(...) and d(...) of its
// setException(...). The first outcome wins; later ones report false.
package androidx.concurrent.futures;

import java.util.concurrent.CompletableFuture;

public final class b_2 {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean b(Object value) {
        return future.complete(value);
    }

    public boolean d(Throwable error) {
        return future.completeExceptionally(error);
    }
}
