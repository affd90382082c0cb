package com.ixdezo.api.support;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread safe callback list and trigger.
 */
public class Callbacks<T> {

	private Handler mHandler;
	private Lock mExecutionLock;

	/**
	 * With singleLockedExecution, triggers issued while one is still pending are dropped rather
	 * than queued.
	 */
	public Callbacks(Handler handler, boolean singleLockedExecution) {
		mHandler = handler;
		mExecutionLock = singleLockedExecution ? new SingleLock() : new NoLock();
	}

	public Callbacks() {
		// new Handler() binds to the calling thread's Looper, so it must be called on a thread
		// that has one.
		this(new Handler());
	}

	public Callbacks(boolean singleLockedExecution) {
		this(new Handler(), singleLockedExecution);
	}

	public Callbacks(Handler handler) {
		this(handler, true);
	}

	private RefArray<T> mArray = new RefArray<T>();
	private Storage mStorage = new Storage();

	/**
	 * Storage for a list of callbacks.
	 */
	public class Storage {

		/**
		 * Add callback to the list.
		 *
		 * @param callback the callback object to be invoked for the event.
		 * @param strongReference if the strong reference for callback object will be stored.
		 */
		public void add(T callback, boolean strongReference) {
			synchronized (Callbacks.this) {
				mArray.add(callback, strongReference);
			}
		}

		/**
		 * Remove callback from the list.
		 *
		 * @param callback the callback object to be removed from the list.
		 */
		public void remove(T callback) {
			synchronized (Callbacks.this) {
				mArray.remove(callback);
			}
		}
	}

	/**
	 * Get stored reference of callback helper object.
	 */
	public Storage getStorage() {
		return mStorage;
	}

	public static interface Executor<T> {

		void execute(T t);
	}

	/**
	 * Helper for standard executors.
	 */
	public static class Executors {

		/**
		 * An executor to run using the run() method.
		 */
		public static final Executor<Runnable> Runnable = new Executor<Runnable>() {

			@Override
			public void execute(Runnable t) {
				t.run();
			}
		};
	}

	/**
	 * Execute listeners with given executor on the handler's thread
	 */
	public void trigger(final Executor<T> executor) {
		// size() also counts released weak references, so a post may still run with nothing to
		// execute.
		if (mArray.size() == 0) {
			// If there is no callbacks, no needs to call handler.
			return;
		}

		if (!mExecutionLock.lock()) {
			// With single locked execution only one trigger may be pending at same moment.
			return;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The lock is released before the listeners run, so a trigger raised during
				// execution schedules another pass instead of being lost.
				mExecutionLock.unlock();

				// Listeners run while holding the monitor. add() and remove() from other threads
				// wait until every listener has run.
				synchronized (Callbacks.this) {
					for (T c : mArray) {
						executor.execute(c);
					}
				}
			}
		});
	}

	private interface Lock {

		boolean lock();

		boolean unlock();
	}

	private static class SingleLock implements Lock {

		private AtomicBoolean mLocked = new AtomicBoolean(false);

		@Override
		public boolean lock() {
			return mLocked.compareAndSet(false, true);
		}

		@Override
		public boolean unlock() {
			return mLocked.compareAndSet(true, false);
		}

	}

	private static class NoLock implements Lock {

		@Override
		public boolean lock() {
			return true;
		}

		@Override
		public boolean unlock() {
			// The unlock result is never used.
			return false;
		}

	}
}
