package com.download.manager.thread;

/**
 * Returns true only if a task was queued on the thread; false sends the thread to wait.
 */
interface TaskDispatcher
{
	/**
	 * 任务分配
	 * 
	 * @param workerThread 需要分配任务的线程
	 * @return 是否分配到了任务
	 */
	boolean dispatch(WorkerThread workerThread);
}
