package r1;

import androidx.concurrent.futures.b_2;

/**
 * Starts work that ends through the given completer; the returned value only labels the work.
 */
public interface AttachCompleter {
    Object attachCompleter(b_2 completer);
}
