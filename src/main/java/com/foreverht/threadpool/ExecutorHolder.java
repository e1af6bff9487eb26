/*
 * Keeps one fixed pool of four threads for background requests; tasks beyond four wait in its
 * queue until a thread frees.
 */
package com.foreverht.threadpool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work.
 */
public class ExecutorHolder {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
