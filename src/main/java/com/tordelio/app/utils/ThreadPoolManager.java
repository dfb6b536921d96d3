/*
 * Lazily created process-wide executor with five daemon worker threads, shared through
 * getInstance.
 */
package com.tordelio.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance = null;

	private ExecutorService pool;

	private ThreadPoolManager() {
		// 守护线程：空闲的池线程不会阻止进程退出
		pool = Executors.newFixedThreadPool(5, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPoolManager");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * synchronized ensures that concurrent first calls create only one instance.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		// With a fixed pool of five threads, extra tasks wait in the executor's unbounded queue
		// until a thread is free.
		pool.execute(task);
	}
}
