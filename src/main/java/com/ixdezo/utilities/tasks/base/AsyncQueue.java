package com.ixdezo.utilities.tasks.base;

import java.util.concurrent.atomic.AtomicInteger;

public class AsyncQueue extends Queue implements TaskCallback {

	// =========================================================================
	// Fields
	// =========================================================================

	private boolean mSuccess = true;

	private AtomicInteger mCounter;
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AsyncQueue(Task... inputs) {
		super(inputs);
	}

	// =========================================================================
	// Override
	// =========================================================================

	@Override
	protected void onStart() {
		if (mTasks.isEmpty()) {
			finish(true);
		}
		else {
			// The counter is set before any task starts, so a task that finishes during its own
			// start() already counts down. Each run reports only its own children's outcome.
			mSuccess = true;
			mCounter = new AtomicInteger(mTasks.size());
			for (Task task : mTasks) {
				task.addCompleteCallbacks(this);
				task.start();
			}
		}
	}

	@Override
	public void on(Task task, boolean success) {
		task.removeCompleteCallbacks(this);
		// A failed optional task does not fail the queue, but every task still counts toward
		// completion.
		if (!success && task.isRequired()) {
			mSuccess = false;
		}
		// Only the last finishing task brings the count to 0, so the queue finishes once per
		// start.
		if (mCounter.decrementAndGet() == 0) {
			setRequired(true);
			finish(mSuccess);
		}
	}

}
