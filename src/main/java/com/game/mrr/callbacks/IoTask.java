/*
 * A unit of work that may fail with IOException; SerialWorker submits its drain loop as one.
 */
package com.game.mrr.callbacks;

import java.io.IOException;

public interface IoTask {
    void run() throws IOException;
}
