/*
 * A lazily created, process-wide singleton around a cached thread pool. Each submitted task starts
 * at once, on an idle thread or a new one, and there is no upper bound on the thread count.
 */
package com.evvanor.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A pool that makes new threads as needed.
 */
public class NetWorkThreadManager {
    private static NetWorkThreadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The lock on the class means two first callers cannot create two pools.
     */
    public synchronized static NetWorkThreadManager getInstance() {
        if (instance == null) {
            instance = new NetWorkThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
