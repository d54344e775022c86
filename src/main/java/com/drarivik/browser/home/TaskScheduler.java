/*
 * Runs named background tasks one at a time on a single worker thread. enqueue wraps each Runnable
 * in a NamedTask and puts it at the head or tail of a shared deque, then asks the dispatcher to
 * start a task if none is running. When a wrapped task ends, even by throwing, it clears the
 * running slot and pulls the next one, so tasks never overlap.
 */
package com.drarivik.browser.home;

import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** 抽取出来的，执行的任务 */
public class TaskScheduler {
	private static ArrayDeque<NamedTask> pending = new ArrayDeque<NamedTask>();
	private static final Executor executor = Executors.newSingleThreadExecutor();
	private final static SerialDispatcher dispatcher = new SerialDispatcher();

	private static class NamedTask implements Runnable {
		private String name = null;

		/**
		 * 需要名字，用来唯一区分task
		 */
		public NamedTask(String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by name only, and a task with a null name equals nothing.
			return o instanceof NamedTask &&
					null != this.name && this.name.equals(((NamedTask)o).name);
		}

		@Override
		public void run() {
		}
	}

	/**
	 * 串行分发器
	 */
	private static class SerialDispatcher {
		private Runnable current = null;
		// 有一个任务完成之后要重新查询
		private synchronized void runNext() {
			// current is non-null while a task runs, which stops a second task from starting; the
			// pending deque has its own lock because both enqueue and task completion reach it.
			if(null == current) {
				synchronized(pending) {
					current = pending.pollFirst();
				}
				if(null != current) {
					executor.execute(current);
				}
			}
		}
		/**
		 * 添加任务，再调度。
		 * */
		public synchronized void enqueue(String tag, final Runnable task,
				boolean jumpQueue) {
			if (null == task || null == tag) {
				return;
			}
			NamedTask r = new NamedTask(tag) {
				@Override
				public void run() {
					// This lowers the priority of the shared worker thread, which every later task
					// then inherits.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					try {
						task.run();
					} finally {
						// This runs in finally so that a throwing task still frees the slot and
						// the queue keeps moving.
						current = null;
						runNext();
					}
				}
			};
			synchronized(pending) {
				// A jumping task runs right after the current one; it does not interrupt it.
				if(jumpQueue)
					pending.offerFirst(r);
				else
					pending.offerLast(r);
			}

			runNext();
		}
	}

	public static void enqueue(String tag, final Runnable task,
			boolean jumpQueue) {

		dispatcher.enqueue(tag, task, jumpQueue);
	}
}
