/*
 * Consumer whose accept may throw IOException; SerialWorker uses it for both items and errors.
 */
package com.game.mrr.callbacks;

import java.io.IOException;

public interface ThrowingConsumer<T> {
    void accept(T obj) throws IOException;
}
