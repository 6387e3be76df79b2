package com.android.customtools.download;

/**
 * Consulted by an idle worker once it has released its own monitor.
 */
interface ThreadSelector {
    /**
     * Be called by a worker thread when it is idle. The scheduler can enqueue a new task
     * for this idle worker thread here.
     * 
     * @param idler the worker thread currently being idle
     * @return true if an new task is submitted, and false otherwise
     */
    boolean accept(WorkerThread idler);
}
