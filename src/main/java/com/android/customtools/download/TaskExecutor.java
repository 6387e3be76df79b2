package com.android.customtools.download;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskExecutor {
    /**
     * Read only by submit; threads are never removed, so the list only grows.
     */
    public static int maxThreads = 1;
    private static ArrayList threads = new ArrayList(maxThreads);
    static ArrayList pendingTasks = new ArrayList();
    static Object lock = new Object();
    private static ThreadSelector selector = new QueueSelector();

    /**
     * Execute a task instantly on an idle worker thread, or on a new worker thread
     * if none is idle. The maximum number of threads is not applied here.
     * 
     * @param task the task to execute
     */
    public static void execute(Runnable task) {
        synchronized (lock) {
            for (Iterator iter = threads.iterator(); iter.hasNext();) {
                WorkerThread worker = (WorkerThread) iter.next();
                if (!worker.isBusy()) {
                    worker.enqueue(task);
                    return;
                }
            }
            WorkerThread worker = new WorkerThread(selector);
            worker.enqueue(task);
            threads.add(worker);
        }
    }

    /**
     * Submit a task to the executor. It goes to an idle worker thread if one is
     * available; otherwise a new thread is created while the maximum number of
     * threads is not reached, and else the task is queued until a worker thread
     * becomes idle.
     * 
     * @param task the task to submit
     */
    public static void submit(Runnable task) {
        synchronized (lock) {
            int busyCount = 0;
            for (Iterator iter = threads.iterator(); iter.hasNext();) {
                WorkerThread worker = (WorkerThread) iter.next();
                if (worker.isBusy()) {
                    ++busyCount;
                }
            }
            // With fewer busy workers than the cap, an idle worker takes the task directly.
            if (busyCount < maxThreads) {
                for (Iterator iter = threads.iterator(); iter.hasNext();) {
                    WorkerThread worker = (WorkerThread) iter.next();
                    if (!worker.isBusy()) {
                        worker.enqueue(task);
                        return;
                    }
                }
            }

            // Otherwise grow the pool up to maxThreads, or park the task until QueueSelector hands
            // it to an idle worker.
            if (threads.size() < maxThreads) {
                WorkerThread worker = new WorkerThread(selector);
                worker.enqueue(task);
                threads.add(worker);
            } else {
                pendingTasks.add(task);
            }
        }
    }
}
