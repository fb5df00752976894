package com.dravizo.utils.queue;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs posted runnables on a fixed pool of five scheduled threads and stops accepting work once
 * killed.
 */
public class MultiTaskExecutor {


    /**
     * Guards killed together with scheduling, so no runnable is scheduled after shutdown has
     * begun.
     */
    private final Object killMutex = new Object();

    private final ScheduledThreadPoolExecutor executor;
    private boolean killed = false;

    public MultiTaskExecutor(final String _threadsBaseName){

        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(0);
            @Override
            public Thread newThread(final Runnable r) {
                // The counter numbers threads from 1 in creation order, giving names like
                // "(1)base".
                return new MultiTaskExecutorThread(r, "(" + this.counter.incrementAndGet() + ")" + _threadsBaseName);
            }
        };

        // Core size 5 is also the ceiling, since a scheduled pool never grows past its core
        // threads.
        this.executor = new ScheduledThreadPoolExecutor(5, threadFactory);
        // Starts one thread up front so the first posted runnable need not wait for a thread to be
        // created.
        this.executor.prestartCoreThread();
    }

    /**
     * A dedicated subclass lets isQueueThread recognise pool threads by type alone; this is true
     * for the threads of any instance.
     */
    private static final class MultiTaskExecutorThread extends Thread {

        public MultiTaskExecutorThread(final Runnable _runnable, final String _name) {
            super(_runnable, _name);
        }
    }

    /**
     * Catches every Throwable so one failing runnable cannot break the pool thread or stop later
     * tasks.
     */
    private static void runRunnableSafely(final Runnable _runnable) {
        try {
            _runnable.run();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Determines if the current thread is one of this executor's threads
     * @return true if the current thread is one of this executor's threads, false otherwise
     */
    public boolean isQueueThread() {
        return Thread.currentThread() instanceof MultiTaskExecutorThread;
    }

    /**
     * Stops accepting runnables, shuts the executor down and waits up to 60 seconds for termination
     */
    public void kill() {
        synchronized (this.killMutex) {
            this.killed = true;
            try {
                this.executor.shutdown();
                // Blocks the caller for up to 60 seconds while already-scheduled tasks finish; a
                // timeout is not reported.
                this.executor.awaitTermination(60, TimeUnit.SECONDS);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules a runnable for immediate execution. <br>
     * If the executor is already killed, then the runnable will not be executed
     * @param _runnable
     */
    public void postRunnable(final Runnable _runnable) {
        synchronized (this.killMutex) {
            // Runnables posted after kill are dropped silently, with no callback.
            if (!this.killed) {
                this.executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        runRunnableSafely(_runnable);
                    }
                }, 0, TimeUnit.SECONDS);
            }
        }
    }


}
