package com.android.customtools.download;

import java.util.ArrayList;

/**
 * Runs queued tasks in order, then asks its selector for more work before waiting.
 */
class WorkerThread extends Thread {
    private static int threadCount;

    private ArrayList tasks = new ArrayList(2);
    private boolean busy;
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

                if (selector != null) {
                    // The selector may enqueue onto this worker; the monitor is reentrant, so that
                    // does not block.
                    boolean accepted = selector.accept(this);
                    if (!accepted) {
                        waitForTask();
                    }
                } else {
                    waitForTask();
                }
            }
        }
    }
}
