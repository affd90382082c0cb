/*
 * Weak reference that keeps its referent's id, copied at construction, so the id stays readable
 * after the collector clears the referent and enqueues it.
 */
package dev.matrix.pool.references;

import dev.matrix.pool.Identifiable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakRef<T extends Identifiable> extends WeakReference<T> implements Ref<T>
{
	public static final RefFactory factory = new RefFactory()
	{
		@Override
		public <T extends Identifiable> Ref<T> newReference(T o, ReferenceQueue<T> q)
		{
			return new WeakRef<>(o, q);
		}
	};

	private final String mId;

	private WeakRef(T r, ReferenceQueue<T> q)
	{
		super(r, q);
		// Captured now because get() returns null once the referent is cleared.
		mId = r.getId();
	}

	@Override
	public String getId()
	{
		return mId;
	}
}
