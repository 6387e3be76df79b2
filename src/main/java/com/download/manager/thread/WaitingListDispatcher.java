package com.download.manager.thread;

class WaitingListDispatcher implements TaskDispatcher
{

	WaitingListDispatcher()
	{
	}

	/**
	 * 从等待池中调任务给执行完成的线程执行
	 * 
	 * @param workerthread
	 *            需要重新分配任务的线程
	 * @return 是否分配到了任务
	 */
	@Override
	public boolean dispatch(WorkerThread workerthread)
	{
		synchronized (ThreadPool.lock)
		{
			if (ThreadPool.waitingTasks.size() > 0)
			{
				// The worker asks outside its own monitor, so this enqueue can take that monitor.
				workerthread.enqueue((Runnable) ThreadPool.waitingTasks.get(0));
				ThreadPool.waitingTasks.remove(0);
				return true;
			}
			return false;
		}
	}
}
