/*
 * Runs a consumer over queued items one at a time, in enqueue order, on tasks handed to
 * BackgroundExecutor. enqueue adds to a concurrent queue and calls tryRun, which schedules a
 * Drainer only when the running flag moves from IDLE to BUSY. The Drainer empties the queue, sets
 * IDLE and reschedules if items slipped in. Exceptions from the consumer or from scheduling go to
 * reportError and never stop the draining; awaitIdle and awaitIdleFor poll the flag so callers can
 * wait for the queue to empty.
 */
package com.game.mrr.util;

import com.game.mrr.callbacks.IoTask;
import com.game.mrr.callbacks.IoTaskSubmitter;
import com.game.mrr.callbacks.ThrowingConsumer;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialWorker<T> {
    private static int BUSY = 1;
    private static int IDLE = 0;
    private ThrowingConsumer<T> consumer;
    private ThrowingConsumer<Exception> errorHandler;
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    /**
     * BUSY from the moment a Drainer is scheduled until it finds the queue empty, so at most one
     * Drainer exists at a time.
     */
    private final AtomicInteger running;
    private IoTaskSubmitter scheduler;

    public SerialWorker(ThrowingConsumer<T> consumer, ThrowingConsumer<Exception> errorHandler, boolean start) {
        this.consumer = consumer;
        this.errorHandler = errorHandler;
        this.scheduler = BackgroundExecutor.getInstance();
        this.running = new AtomicInteger(IDLE);
    }

    private class Drainer implements IoTask {
        private Drainer() {
        }

        /**
         * Items are taken in FIFO order; a failing item is reported and skipped, and the loop goes
         * on to the next one.
         */
        public void run() throws IOException {
            while (!SerialWorker.this.queue.isEmpty()) {
                final T item = SerialWorker.this.queue.poll();
                try {
                    SerialWorker.this.consumer.accept(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(e);
                }
            }
            SerialWorker.this.running.set(SerialWorker.IDLE);
            // An item enqueued after the loop found the queue empty, but before IDLE, runs now.
            if (!SerialWorker.this.queue.isEmpty()) {
                tryRun();
            }
        }
    }

    private void tryRun() {
        // Only one caller can win the compare-and-set, so concurrent enqueues schedule a single
        // Drainer.
        if (this.running.compareAndSet(IDLE, BUSY)) {
            try {
                this.scheduler.submit(new Drainer());
            } catch (Exception ex) {
                reportError(ex);
            }
        }
    }

    // Hands the exception to the error handler, if one was given; its own failure is printed.
    private void reportError(Exception ex) {
        if (this.errorHandler != null) {
            try {
                this.errorHandler.accept(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void awaitIdle() {
        awaitIdleFor(0);
    }

    public void awaitIdleFor(long ms) {
        // 0 waits with no time limit. Waiting only reads the state, so the worker stays usable.
        Date stop = new Date(ms == 0 ? Long.MAX_VALUE : new Date().getTime() + ms);
        while (this.running.get() != IDLE) {
            try {
                // Polls every 10 ms; an interrupt is printed and the wait goes on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With ms of 50 this returns after roughly 50 to 60 ms if the worker is still busy,
            // without telling the caller whether it went idle.
            if (new Date().getTime() > stop.getTime()) {
                return;
            }
        }
    }

    public void waitUntilIdle() {
        awaitIdle();
    }

    /**
     * Callable from any thread, since the queue is concurrent; the consumer runs later inside the
     * Drainer.
     */
    public void enqueue(T item) {
        try {
            this.queue.add(item);
            tryRun();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Starts draining whatever is queued if no Drainer is active, and does nothing while one is.
     */
    public void processPending() {
        tryRun();
    }
}
