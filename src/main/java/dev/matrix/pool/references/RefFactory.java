/*
 * Makes id-carrying references registered with a given queue, letting callers choose how strong
 * they are.
 */
package dev.matrix.pool.references;

import dev.matrix.pool.Identifiable;

import java.lang.ref.ReferenceQueue;

public interface RefFactory
{
	<T extends Identifiable> Ref<T> newReference(T t, ReferenceQueue<T> referenceQueue);
}
