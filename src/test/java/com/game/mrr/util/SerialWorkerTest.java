/*
 * Checks that SerialWorker runs items one at a time in order, that an item throwing an IOException
 * with no error handler is skipped without stopping the worker, and that awaitIdle returns once
 * the queue drains and returns at once when nothing is left.
 */
package com.game.mrr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class SerialWorkerTest {
    @Test
    public void aFailedItemAndWaitsForIdleLeaveTheWorkerTakingNewItems() {
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        SerialWorker<String> worker = new SerialWorker<>(item -> {
            if (item.equals("bad")) throw new IOException("bad");
            // Parks the worker for 200 ms, so bad and a are queued behind slow.
            if (item.equals("slow")) LockSupport.parkNanos(200_000_000L);
            done.add(item);
        }, null, false);
        worker.enqueue("slow");
        worker.enqueue("bad"); // no error handler given
        worker.enqueue("a");
        worker.awaitIdle(); // waits for all three
        assertEquals(List.of("slow", "a"), done);
        worker.awaitIdle(); // an idle worker stays idle
        worker.enqueue("b");
        // Waits at most 1000 ms for b to finish.
        worker.awaitIdleFor(1000);
        assertEquals(List.of("slow", "a", "b"), done);
    }
}
