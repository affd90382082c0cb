/*
 * Keeps an ordered list of child tasks that subclasses start in their own way, and the builder
 * methods return the queue so calls can be chained. The constructor's inputs become prerequisites
 * through Task and are not added to the list.
 */
package com.ixdezo.utilities.tasks.base;

import java.util.Collections;
import java.util.LinkedList;

public abstract class Queue extends Task {

	// =========================================================================
	// Fields
	// =========================================================================

	protected LinkedList<Task> mTasks = new LinkedList<>();
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public Queue(Task... inputs) {
		super(inputs);
	}
	
	// =========================================================================
	// Public
	// =========================================================================

	@Override
	public boolean isRequired() {
		// A queue always reports itself as required, so a failing queue counts as a required
		// failure to whoever listens. setRequired cannot change what this returns.
		return true;
	}
	
	public int getTasksCount() {
		return mTasks.size();
	}
	
	public Queue addTasks(Task... tasks) {
		Collections.addAll(mTasks, tasks);
		return this;
	}
	
	public Queue addTask(Task task) {
		mTasks.add(task);
		return this;
	}
	
	public Queue removeTask(Task task) {
		mTasks.remove(task);
		return this;
	}

}
