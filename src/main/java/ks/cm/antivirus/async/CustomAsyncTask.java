package ks.cm.antivirus.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.drarivik.logging.DebugLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask equivalent.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> {


	// -----------------------------------------------------
	// Static Fields
	// -----------------------------------------------------

	private static final String TAG                = "CustomAsyncTask";

	private static final int MESSAGE_POST_RESULT   = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static final InternalHandler handler   = new InternalHandler();
	private static volatile Executor defaultExecutor = android.os.AsyncTask.SERIAL_EXECUTOR;


	// -----------------------------------------------------
	// Member Fields
	// -----------------------------------------------------

	private volatile Status status           = Status.PENDING;
	private final AtomicBoolean cancelled    = new AtomicBoolean();
	private final AtomicBoolean workerStarted= new AtomicBoolean();

	private long startTime = -1;
	private String taskName = this.getClass().getSimpleName();


	// -----------------------------------------------------
	// Member Instance Fields
	// -----------------------------------------------------

	/** Worker for executing the task logic */
	private final Worker<Params, Result> worker = new Worker<Params, Result>() {
		@Override
		public Result call() {
			workerStarted.set(true);

			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			} catch (IllegalArgumentException e) {
				// The priority could not be changed; keep running anyway.
			}

			if (DebugLog.debugEnabled) {
				long curTime = System.currentTimeMillis();
				long elaspedTime = curTime - startTime;
				startTime = curTime;
				String msg = "runDoInBackground>> " + taskName + ", elapsed time before start:" + elaspedTime;
				if (executor != defaultExecutor) {
					msg += ", " + executor;
				}
				Log.d(TAG, msg);
			}

			Result result = doInBackground(params);
			if (DebugLog.debugEnabled) {
				long elaspedTime = System.currentTimeMillis() - startTime;
				startTime = -1;
				Log.d(TAG, "runDoInBackground<< " + taskName + ", elapsed time:" + elaspedTime);
			}

			return postResult(result);
		}
	};

	private final FutureTask<Result> future = new FutureTask<Result>(worker) {
		@Override protected void done() {
			try {
				finishIfNotCancelled(get());
			} catch (InterruptedException e) {
				// The FutureTask#get() won't block on calling in FutureTask#done() method.
				// The Current thread returns the result immediately with calling future#get()
				android.util.Log.w(TAG, e);
			} catch (ExecutionException e) {
				throw new RuntimeException("An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				finishIfNotCancelled(null);
			}
		}
	};



	// -----------------------------------------------------
	// Member Classes
	// -----------------------------------------------------

	/**
	 * Message payload: the task and the data posted for it.
	 */
	private static class TaskMessage<Data> {

		final CustomAsyncTask task;
		final Data[] data;

		TaskMessage(CustomAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}


	private abstract static class Worker<Params, Result> implements Callable<Result> {
		Params[] params;
		Executor executor;
	}


	/** Delivers posted results and progress on the main thread. */
	private static class InternalHandler extends Handler {
		InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		@Override public void handleMessage(Message msg) {
			TaskMessage taskMessage = (TaskMessage) msg.obj;
			switch (msg.what) {
				case MESSAGE_POST_RESULT:
					// There is only one result
					taskMessage.task.finish(taskMessage.data[0]);
					break;

				case MESSAGE_POST_PROGRESS:
					taskMessage.task.onProgressUpdate(taskMessage.data);
					break;
				default:
					break;
			}
		}
	}

	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,

		/**
		 * Indicates that the task is running.
		 */
		RUNNING,

		/**
		 * Indicates that the task has finished.
		 */
		FINISHED
	}



	// -----------------------------------------------------
	// Instance Methods
	// -----------------------------------------------------

	/**
	 * Executes the task on the default executor.
	 *
	 * @param params The parameters of the task.
	 * @return This instance of the task.
	 */
	public final CustomAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(defaultExecutor, params);
	}


	/**
	 * Executes the task on the given executor. A task can be executed only once.
	 */
	public final CustomAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
																						  Params... params) {
		if (status != Status.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed (a task can be executed only once)");
				default:
					break;
			}
		}

		status = Status.RUNNING;
		if (DebugLog.debugEnabled) {
			Log.d(TAG, "" + taskName);
			startTime = System.currentTimeMillis();
		}

		onPreExecute();
		if (DebugLog.debugEnabled) {
			long curTime = System.currentTimeMillis();
			long elaspedTime = curTime - startTime;
			startTime = curTime;
			Log.d(TAG, "" + taskName + ", elapsed time:" + elaspedTime);
		}

		worker.params = params;
		worker.executor = exec;
		exec.execute(future);

		return this;
	}


	/**
	 * Runs on the calling thread before {@link #doInBackground(Params...)}.
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	protected void onPreExecute() {}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to {@link #execute}
	 * by the caller of this task.
	 *
	 * @param params The parameters of the task.
	 *
	 * @return A result, defined by the subclass of this task.
	 *
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread after {@link #doInBackground(Object[])}. The
	 * specified result is the value returned by {@link #doInBackground(Object[])}
	 * or null if the task was cancelled before it started.
	 *
	 * @param result The result of the background computation.
	 *
	 * @see #onPreExecute
	 * @see #doInBackground
	 * @see #onCancelled(Object)
	 */
	protected void onPostExecute(Result result) {}

	/**
	 * Runs on the UI thread when progress values are posted for this task.
	 *
	 * @param values The values indicating progress.
	 */
	protected void onProgressUpdate(Progress... values) {}

	/**
	 * Runs on the UI thread instead of {@link #onPostExecute(Object)} when
	 * {@link #isCancelled()} returns {@code true}.
	 *
	 * @see #isCancelled()
	 */
	protected void onCancelled(Result result) {
		onCancel();
	}

	/**
	 * This method is invoked by the default implementation of
	 * {@link #onCancelled(Object)}.
	 *
	 * @see #onCancelled(Object)
	 * @see #isCancelled()
	 */
	protected void onCancel() {}

	/**
	 * Posts the result only if the worker never ran, e.g. when the task was
	 * cancelled before it started.
	 *
	 * @param result The result, or null if the task was cancelled.
	 */
	private void finishIfNotCancelled(Result result) {
		if (!workerStarted.get()) {
			// Worker not executed, so the task hasn't been canceled or finished,
			// just post the result:
			postResult(result);
		}
	}


	/**
	 * Posts the result of {@link #doInBackground} to the main thread.
	 *
	 * @param result The result, returned by {@link #doInBackground(Params...)}}
	 * @return The same result.
	 */
	private Result postResult(Result result) {
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		Message message = handler.obtainMessage(MESSAGE_POST_RESULT,
				new TaskMessage<>(this, result));
		message.sendToTarget();
		return result;
	}


	/**
	 * Finish the task to invoke the onCancelled() or onPostExecute() based on
	 * whether {@link #isCancelled() is cancelled.}
	 *
	 * @param result The result, returned by {@link #doInBackground(Params...)}}
	 */
	@SuppressWarnings("NonAtomicOperationOnVolatileField")
	private void finish(Result result) {

		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		status = Status.FINISHED;
	}


	/**
	 * Returns {@code true} if this task was cancelled before it completed
	 * normally.
	 *
	 * @return {@code true} if task was cancelled before it completed.
	 */
	public final boolean isCancelled() {
		return cancelled.get();
	}

}
