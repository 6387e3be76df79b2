package com.android.customtools.download;

/**
 * Hands the next pending task of the executor to an idle worker thread.
 */
class QueueSelector implements ThreadSelector {
    /**
     * Takes the oldest pending task under the executor lock so it cannot race submit; false makes
     * the worker wait.
     */
    public boolean accept(WorkerThread idler) {
        boolean queued = false;
        synchronized (TaskExecutor.lock) {
            int size = TaskExecutor.pendingTasks.size();
            if (size > 0) {
                Runnable task = (Runnable) TaskExecutor.pendingTasks.get(0);
                idler.enqueue(task);
                TaskExecutor.pendingTasks.remove(0);
                queued = true;
            }
        }

        return queued;
    }
}
