/*
 * Gives objects a string id that the pool code keys and matches them by.
 */
package dev.matrix.pool;

public interface Identifiable
{
	String getId();
}
