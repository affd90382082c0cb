/*
 * Runs child tasks one at a time, removing each from the list as it starts and starting the next
 * one from its completion callback. A required child's failure ends the queue with false, while an
 * optional child's failure is skipped.
 */
package com.ixdezo.utilities.tasks.base;

public class SyncQueue extends Queue implements TaskCallback {

	// =========================================================================
	// Lifecycle
	// =========================================================================

	public SyncQueue(Task... inputs) {
		super(inputs);
	}

	// =========================================================================
	// Override
	// =========================================================================

	@Override
	protected void onStart() {
		// pollFirst consumes the list, so once a run is over the queue is empty and starting it
		// again finishes at once with true.
		Task taskToStart = mTasks.pollFirst();
		if (taskToStart != null) {
			taskToStart.addCompleteCallbacks(this);
			taskToStart.start();
		}
		else {
			finish(true);
		}
	}

	@Override
	public void on(Task task, boolean success) {
		task.removeCompleteCallbacks(this);
		if (success) {
			onStart();
		}
		else if (task.isRequired()) {
			finish(false);
		}
		else {
			onStart();
		}
	}

}
