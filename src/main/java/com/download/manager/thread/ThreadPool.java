/*
 * Runs Runnables on at most maxThreads WorkerThreads, which are created on demand and only ever
 * added to the list. execute holds lock while it works: it gives the task to an idle worker if one
 * exists, else starts a new worker while under the cap, else appends the task to waitingTasks.
 * WaitingListDispatcher drains waitingTasks as workers finish.
 */
package com.download.manager.thread;

import com.download.task.DownloadLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class ThreadPool
{

	public static int maxThreads;// 最大线程数
	private static TaskDispatcher dispatcher;// 线程调配器
	private static ArrayList threads;// 线程管理队列
	static ArrayList waitingTasks;// 等待执行的任务队列
	static Object lock;// 线程同步
	static {
		maxThreads = 3;
		threads = new ArrayList(maxThreads);
		waitingTasks = new ArrayList();
		lock = new Object();
		dispatcher = new WaitingListDispatcher();
	}

	public ThreadPool()
	{

	}

	/**
	 * 执行一个可执行Runnable对象
	 * 
	 * @param task 可执行对象
	 */
	public static void execute(Runnable task)
	{
		int busyThCount = 0;
		DownloadLogger
				.info("thread", "ThreadRunner: to run thread @ " + task
						+ " threadList=" + threads.size());
		synchronized (lock)
		{
			// Example with maxThreads 3 and two busy workers: the count is 2, no idle worker is
			// found, and a third worker is created for the task.
			for (Object thread : threads)
			{
				if (((WorkerThread) thread).isBusy())
				{
					busyThCount++;
				}
			}
			if (busyThCount < maxThreads)
			{
				// 寻找空闲的线程
				Iterator iterator = threads.iterator();
				WorkerThread workerThread = null;
				while (iterator.hasNext())
				{
					workerThread = (WorkerThread) iterator.next();
					if (!workerThread.isBusy())
					{
						// 交给空闲线程执行
						DownloadLogger.info("thread", "run in old thread..");
						workerThread.enqueue(task);
						return;
					}
				}
			}
			if (threads.size() < maxThreads)
			{
				// 创建新线程来执行任务
				WorkerThread workerThread = new WorkerThread(dispatcher);
				// The WorkerThread constructor has already started the thread; enqueue wakes it.
				workerThread.enqueue(task);
				DownloadLogger.info("thread", "run in new thread..");
				threads.add(workerThread);
			} else
			{
				// 加入等待队列
				DownloadLogger.info("thread", "add to waiting list");
				waitingTasks.add(task);
			}
			return;
		}
	}
}
