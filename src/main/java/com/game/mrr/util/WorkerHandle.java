/*
 * Takes a work function for items of type T, an IoTaskSubmitter and a maximum queue length; its
 * constructor creates an AtomicBoolean and a ConcurrentLinkedQueue.
 */
package com.game.mrr.util;

import com.game.mrr.callbacks.IoTaskSubmitter;
import com.game.mrr.callbacks.ThrowingConsumer;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorkerHandle<T> {

    public WorkerHandle(ThrowingConsumer<T> workFn, IoTaskSubmitter workSubmitter, int maxQueueLength) {
        new AtomicBoolean(false);
        new ConcurrentLinkedQueue<>();
    }
}
