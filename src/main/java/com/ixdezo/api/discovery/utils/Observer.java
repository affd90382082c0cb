/*
 * Receives the object that changed, typed as a plain Object.
 */
package com.ixdezo.api.discovery.utils;

public interface Observer {
	void update(Object observable);
}
