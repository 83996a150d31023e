/*
 * A process-wide singleton around a fixed pool of four threads. A fifth concurrent task waits in
 * the pool's unbounded queue until one of the four threads frees up.
 */
package com.evvanor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool that runs the SDK's requests.
 */
public class ThreadManager {
    private static ThreadManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * The lock on the class makes the lazy creation happen only once.
     */
    public synchronized static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
