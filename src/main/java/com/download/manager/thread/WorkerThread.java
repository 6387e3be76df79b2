package com.download.manager.thread;

import com.download.task.DownloadLogger;

import java.util.ArrayList;

/**
 * Starts itself on construction and then runs its queued tasks one by one in a loop that never
 * ends.
 */
class WorkerThread extends Thread
{

	private ArrayList tasks;
	private volatile boolean busy;
	private TaskDispatcher dispatcher;
	private static int threadCount = 0;

	/**
	 * 线程初始化并启动
	 */
	private WorkerThread()
	{
		tasks = new ArrayList(2);
		threadCount++;
		DownloadLogger.info("thread", "[total: " + threadCount
				+ "] start one new thread@ " + this);
		start();
	}

	WorkerThread(TaskDispatcher taskdispatcher)
	{
		this();
		dispatcher = taskdispatcher;
	}

	private void waitForTask()
	{
		try
		{
			wait();
		} catch (InterruptedException e)
		{
			// An interrupt only ends the current wait; the loop goes on.
			e.printStackTrace();
		}
	}

	/**
	 * 向列表尾部添加一个任务
	 * 
	 * @param task 要执行的任务
	 */
	synchronized void enqueue(Runnable task)
	{
		tasks.add(task);
		busy = true;
		notify();
	}

	/**
	 * 返回线程是否正在执行任务
	 */
	boolean isBusy()
	{
		return busy;
	}

	@Override
	public void run()
	{
		// Tasks run while this thread holds its own monitor, so enqueue from other threads waits
		// until the queue is empty. wait() releases the monitor. The dispatcher takes the pool
		// lock, under which execute enqueues here, so it is asked outside this monitor.
		do
		{
			synchronized (this)
			{
				do
				{
					if (tasks.size() <= 0)
					{
						break;
					}
					busy = true;
					Runnable runnable = (Runnable) tasks.get(0);
					tasks.remove(0);
					try
					{
						runnable.run();
					} catch (RuntimeException e)
					{
						// a failed task leaves this worker free for the next one
						e.printStackTrace();
					}
				} while (true);
				busy = false;
			}
			// 没有从等待队列分到任务时进入等待
			if (dispatcher == null || !dispatcher.dispatch(this))
				synchronized (this)
				{
					if (tasks.size() <= 0)
						waitForTask();
				}
		}
		while (true);
	}
}
