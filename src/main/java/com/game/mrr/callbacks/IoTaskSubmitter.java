/*
 * Accepts IoTask instances to run; SerialWorker hands its Drainer to one of these.
 */
package com.game.mrr.callbacks;

public interface IoTaskSubmitter {
    void submit(IoTask task);
}
