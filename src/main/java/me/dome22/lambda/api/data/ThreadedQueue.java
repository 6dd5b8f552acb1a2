package me.dome22.lambda.api.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs submitted tasks one at a time, in order, on a single daemon thread with the given name.
 */
public class ThreadedQueue<T extends Runnable> {

    private final ExecutorService executor;

    public ThreadedQueue(final String name) {
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            final Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void submit(final T task) {
        this.executor.execute(task);
    }

    /**
     * Accepts no more tasks and waits up to 10 seconds for the ones already submitted to finish.
     */
    public void stop() {
        this.executor.shutdown();
        try {
            this.executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
