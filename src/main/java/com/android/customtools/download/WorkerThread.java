package com.android.customtools.download;

import java.util.ArrayList;

/**
 * Runs queued tasks in order, then asks its selector for more work before waiting.
 */
class WorkerThread extends Thread {
    private static int threadCount;

    private ArrayList tasks = new ArrayList(2);
    private volatile boolean busy;
    private ThreadSelector selector;

    private WorkerThread() {
        ++threadCount;
        start();
    }

    WorkerThread(ThreadSelector selector) {
        this();
        this.selector = selector;
    }

    private void waitForTask() {
        try {
            wait();
        } catch (InterruptedException e) {
        }
    }

    synchronized void enqueue(Runnable r) {
        tasks.add(r);
        busy = true;
        notify();
    }

    /**
     * Tells whether this worker is currently running its tasks.
     * 
     * @return true while it is processing tasks, and false otherwise
     */
    boolean isBusy() {
        return busy;
    }

    public void run() {
        while (true) {
            synchronized (this) {
                // Tasks run while holding this monitor, so enqueue from other threads blocks until
                // the batch ends.
                while (tasks.size() > 0) {
                    busy = true;
                    Runnable r = (Runnable) tasks.get(0);
                    tasks.remove(0);
                    r.run();
                }
                busy = false;
            }

            // The selector takes the executor lock, so it is asked outside this monitor: submit
            // holds that lock while it enqueues here.
            if (selector == null || !selector.accept(this)) {
                synchronized (this) {
                    if (tasks.size() == 0) {
                        waitForTask();
                    }
                }
            }
        }
    }
}
