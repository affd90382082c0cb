/*
 * A reference that is itself identifiable, so a queued reference still reports its id.
 */
package dev.matrix.pool.references;

import dev.matrix.pool.Identifiable;

public interface Ref<T extends Identifiable> extends Identifiable
{
	T get();
}
