/*
 * Runs IoTask work on a shared cached thread pool through one static IoTaskSubmitter instance. The
 * static execute methods wrap a task so that its Exceptions are printed and handed to an optional
 * handler, then pass it to submit. submit runs it on the pool and prints any Throwable that still
 * escapes, including one thrown by the handler.
 */
package com.game.mrr.util;

import com.game.mrr.callbacks.IoTask;
import com.game.mrr.callbacks.IoTaskSubmitter;
import com.game.mrr.callbacks.ThrowingConsumer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor implements IoTaskSubmitter {
    private static IoTaskSubmitter instance = new BackgroundExecutor();
    /**
     * A cached pool starts threads on demand and reuses idle ones, so concurrent tasks are not
     * queued behind each other.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static IoTaskSubmitter getInstance() {
        return instance;
    }

    public static void execute(IoTask task) {
        executeWithErrorHandler(task, null);
    }

    public static void executeWithErrorHandler(IoTask task, final ThrowingConsumer<Exception> errorHandler) {
        IoTask taskWithErrorHandler = new IoTask() {
            @Override
            public void run() throws IOException {
                // Only Exception is caught here; Errors skip the handler and are printed by
                // submit.
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();

                    if (errorHandler != null) {
                        errorHandler.accept(e);
                    }
                }
            }
        };

        instance.submit(taskWithErrorHandler);
    }

    @Override
    public void submit(final IoTask task) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Throwable is caught so that nothing escapes the pool thread, and the Future
                // returned by executor.submit is ignored.
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}
