/*
 * Base of a small dependency graph of asynchronous work. A task built with inputs does not run
 * onStart until every input is finished. Each input gathers its dependents into an AsyncQueue,
 * which it starts only after finishing successfully. Listeners are told of completion through
 * TaskCallback only after that chained queue ends, so a task's reported outcome includes its
 * dependents'.
 */
package com.ixdezo.utilities.tasks.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Task {

	// =========================================================================
	// Fields
	// =========================================================================

	private boolean mFinished = false;
	private boolean mRequired = false;

	/**
	 * Stays the shared empty list when there are no inputs, so start's loop passes straight to
	 * onStart.
	 */
	private List<Task> mPendingTasks = Collections.emptyList();

	private List<TaskCallback> mCompleteCallbacks;

	private AsyncQueue mChainedTasks;

	// =========================================================================
	// Lifecycle
	// =========================================================================

	protected Task(Task... inputs) {

		if (inputs.length > 0) {
			mPendingTasks = new ArrayList<Task>();
			Collections.addAll(mPendingTasks, inputs);
		}

		// Registers this task with each input, so the input starts it after the input succeeds.
		for (Task input : inputs) {
			input.chain(this);
		}

	}

	// =========================================================================
	// Public
	// =========================================================================

	public boolean isFinished() {
		return mFinished;
	}

	public boolean isRequired() {
		return mRequired;
	}

	public Task setRequired(boolean required) {
		mRequired = required;
		return this;
	}

	public final Task addCompleteCallbacks(TaskCallback callback) {
		if (mCompleteCallbacks == null) {
			mCompleteCallbacks = new ArrayList<TaskCallback>();
		}
		mCompleteCallbacks.add(callback);
		return this;
	}

	public final Task removeCompleteCallbacks(TaskCallback callback) {
		if (mCompleteCallbacks != null) {
			mCompleteCallbacks.remove(callback);
		}
		return this;
	}

	public final void start() {
		// The finished flag is cleared first so that a restarted task reads as unfinished. If any
		// input is still unfinished, start returns without running onStart; the next attempt comes
		// when an input's chained queue calls start again.
		mFinished = false;
		for (Task task : mPendingTasks) {
			if (!task.isFinished()) {
				return;
			}
		}
		onStart();
	}

	public final void finish(boolean success) {
		// Set before the chain starts, so when a dependent's start checks its inputs, this one
		// already counts as finished.
		mFinished = true;

		// Dependents run only after a success. A failure skips them and goes straight to the
		// listeners.
		if (success && mChainedTasks != null) {
			mChainedTasks.addCompleteCallbacks(new TaskCallback() {
				@Override
				public void on(Task task, boolean success) {
					mChainedTasks.removeCompleteCallbacks(this);
					// The chained queue is a Queue, whose isRequired is always true, so this marks
					// the task required whenever it has dependents.
					if (mChainedTasks.isRequired()) {
						setRequired(true);
					}
					// The chain's outcome replaces this task's own success, so listeners hear
					// false if a required dependent failed.
					finishInternal(success);
				}
			});
			mChainedTasks.start();
		} else {
			finishInternal(success);
		}
	}

	// =========================================================================
	// Override
	// =========================================================================

	protected abstract void onStart();

	protected void onFinish() {
	}

	// =========================================================================
	// Private
	// =========================================================================

	private void finishInternal(boolean success) {
		if (mCompleteCallbacks != null) {
			// Iterates over a copy because callbacks such as the queues remove themselves inside
			// on(), which would otherwise change the list during iteration.
			ArrayList<TaskCallback> callbacks = new ArrayList<TaskCallback>(mCompleteCallbacks);
			for (TaskCallback c : callbacks) {
				c.on(this, success);
			}
		}
		onFinish();
	}

	private void chain(Task task) {
		if (mChainedTasks == null) {
			// Created lazily, only for tasks that some other task names as an input.
			mChainedTasks = new AsyncQueue();
		}
		mChainedTasks.addTask(task);
	}

}
