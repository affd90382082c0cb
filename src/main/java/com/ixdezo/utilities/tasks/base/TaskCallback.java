/*
 * Receives a finished task together with whether it succeeded.
 */
package com.ixdezo.utilities.tasks.base;

public interface TaskCallback {
	void on(Task task, boolean success);
}
