package com.dravizo.utils.queue;

import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue class used to execute posted runnables
 */
public final class RunnableQueue {

    /**
     * Mutex used to sync access to the queue
     */
    private final Object syncMutex = new Object();

    /**
     * The queue list
     */
    private final List<Tuple2<Runnable, Runnable>> runnableList = new ArrayList<>();
    /**
     * Entries here are always taken before any in runnableList; each list keeps FIFO order.
     */
    private final List<Tuple2<Runnable, Runnable>> priorityRunnableList = new ArrayList<>();


    /**
     * Written only on the queue thread by the kill runnable, and read under syncMutex by posting
     * threads.
     */
    private boolean killed = false;


    /**
     * The queue thread
     */
    private final Thread queueThread;
    private final String queueThreadName;


    public RunnableQueue(final String _queueThreadName) {
        this.queueThreadName = _queueThreadName;

        this.queueThread = new Thread(this.queueThreadName) {
            @Override
            public void run() {
                boolean doContinue = true;
                while (doContinue) {
                    doContinue = runLoop();
                }
            }
        };
        this.queueThread.start();
    }

    /**
     * The run loop method
     * @return true to cycle again, false otherwise
     */
    private boolean runLoop() {
        Tuple2<Runnable, Runnable> runnableTuple = null;//get next runnable
        synchronized (this.syncMutex) { // wait until we have a runnable to run
            // Loops on the condition so spurious wakeups and interrupts simply wait again.
            while (this.runnableList.isEmpty() && this.priorityRunnableList.isEmpty()) {
                try {
                    this.syncMutex.wait();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Priority entries win; a normal entry runs only when the priority list is empty.
            if(this.priorityRunnableList.isEmpty()){
                runnableTuple = this.runnableList.remove(0);
            }else{
                runnableTuple = this.priorityRunnableList.remove(0);
            }
        }

        try {
            //run the runnable
            if(this.killed){
                Runnable runnable = runnableTuple.get2();
                if(runnable != null){
                    runnable.run();
                }
            }else{
                Runnable runnable = runnableTuple.get1();
                if(runnable != null){
                    runnable.run();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The thread exits only once killed and both lists are drained, so everything queued
        // before kill is still handled.
        synchronized (this.syncMutex) {
            //if not killed, always alive
            //if killed and some runnables are in the list, still alive
            return !this.killed || !this.runnableList.isEmpty() || !this.priorityRunnableList.isEmpty();
        }
    }




    /**
     * Runs the given runnable in a new thread, if not null
     * @param _doRun
     */
    private void runSimpleTaskInANewThread(final Runnable _doRun){
        if(_doRun != null){
            // The on-killed runnable runs on a fresh thread because the queue thread may have
            // ended and the caller holds syncMutex.
            Thread cancelThread = new Thread(this.queueThreadName + " createdForCancelThread") {
                @Override
                public void run() {
                    _doRun.run();
                }
            };
            cancelThread.start();
        }
    }

    /**
     * Determines if the current thread is the {@link RunnableQueue}'s thread
     * @return true if the current thread is the {@link RunnableQueue}'s thread, false otherwise
     */
    public final boolean isQueueThread() {
        return Thread.currentThread().equals(this.queueThread);
    }

    /**
     * Enqueues the kill call with priority and waits for the queue to reach it
     */
    public final void kill() {
        // Queued with priority so kill takes effect ahead of pending normal runnables, which then
        // take their on-killed path.
        postPriorityRunnable(
                new Runnable() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void run() {
                        RunnableQueue.this.killed = true;
                    }
                });
        // Blocks until the queue has reached the kill; when called on the queue thread itself this
        // waits forever.
        waitForCurrentRunnablesExecution();
    }


    /**
     * Runs the given runnable in this queue.
     * If the current thread is this queue's thread, then the runnable is run right away.<br>
     * If not, then the runnable will be executed when the queue will reach the given runnable.
     * @param _runnable the runnable to run
     */
    public final void postOrRunNowInQueue(final @Nullable Runnable _runnable) {
        if(_runnable != null){
            // Running inline on the queue thread avoids a deadlock for callers that wait on their
            // own queue.
            if (isQueueThread()) {//same queue thread id
                _runnable.run();
            } else {
                postRunnable(_runnable);
            }
        }
    }


    public final void postPriorityRunnable(final Runnable _runnable) {
        postPriorityRunnable(_runnable, null);
    }

/**
     * Executes the runnable with priority, in the first position
     * @param _runnable
     * @param _onKilledRunnable an optional runnable that can be specified and will be called if the queue has already been killed.<br>
     * The normal _runnable will not be run in that case.
     */
    public final void postPriorityRunnable(final Runnable _runnable, final Runnable _onKilledRunnable) {
        synchronized (this.syncMutex) {
            // After kill, only the on-killed runnable runs (if any); the main runnable is dropped.
            if(this.killed){
                runSimpleTaskInANewThread(_onKilledRunnable);
            }else{
                this.priorityRunnableList.add(new Tuple2<>(_runnable, _onKilledRunnable));
                this.syncMutex.notifyAll();
            }
        }
    }
    public final void postRunnable(final Runnable _runnable) {
        postRunnable(_runnable, null);
    }

    /**
     * Pushes a runnable to the back of the queue. <br>
     * The runnable will not be put in the queue if the queue is already killed <br>
     * If the queue is already killed, then the _onKilledRunnable will be executed in a new thread if not null
     * @param _runnable
     * @param _onKilledRunnable an optional runnable that can be specified and will be called if the queue has already been killed.<br>
     * The normal _runnable will not be run in that case.
     */
    public final void postRunnable(final Runnable _runnable, final Runnable _onKilledRunnable) {
        synchronized (this.syncMutex) {
            if(this.killed){
                runSimpleTaskInANewThread(_onKilledRunnable);
            }
            else {
                this.runnableList.add(new Tuple2<>(_runnable, _onKilledRunnable));
                this.syncMutex.notifyAll();
            }
        }
    }


    /**
     * Executes the given runnable on the queue and waits for its execution
     * @param _taskRunnable the runnable to run on the queue thread
     */
    public final void postRunnableAndWait(final Runnable _taskRunnable) {
        // The lock is held from posting to wait(), so the notify cannot fire before this thread
        // waits.
        final Object waitMutex = new Object();
        synchronized(waitMutex){
            // If the queue is already killed, the task is not run and only the waiter is notified.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    try{
                        _taskRunnable.run();
                    }finally{
                        synchronized(waitMutex){
                            waitMutex.notifyAll();
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    synchronized(waitMutex){
                        waitMutex.notifyAll();
                    }
                }
            });
            try {
                waitMutex.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until every normal runnable posted before this call has been handled, or the queue is
     * killed.
     */
    public final void waitForCurrentRunnablesExecution(){
        final Object waitMutex = new Object();
        synchronized(waitMutex){

            //posted as both runnable and on-killed runnable so it is called also in case of kill
            //if the queue has been killed, it will be run in a new thread or as the on-killed runnable
            //if the queue is alive, will be run in the queue
            Runnable notifyRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized(waitMutex){
                        waitMutex.notifyAll();
                    }
                }
            };
            postRunnable(notifyRunnable, notifyRunnable);

            try {
                waitMutex.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
