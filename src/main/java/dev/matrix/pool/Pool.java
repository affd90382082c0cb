package dev.matrix.pool;

import dev.matrix.pool.references.Ref;
import dev.matrix.pool.references.RefFactory;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches objects by id through references built by the factory, creating missing ones on demand.
 */
public abstract class Pool<T extends Identifiable, UserData>
{
	private ReferenceQueue<T> mQueue = new ReferenceQueue<>();
	private Map<String,Ref<T>> mObjects = new HashMap<>();

	private RefFactory mFactory;

	public Pool(RefFactory factory)
	{
		mFactory = factory;
	}

	public synchronized T obtain(String id, UserData userData)
	{
		// A null result means the id is unknown or its object was reclaimed; either way a new
		// object is created and stored.
		T object = get(id);
		if (object == null)
		{
			object = newObject(id, userData);
			mObjects.put(id, mFactory.newReference(object, mQueue));
		}
		return object;
	}

	public synchronized T get(String id)
	{
		// Queued references are Ref instances, which carry the id of their cleared object
		Identifiable identifiable;
		// Draining the queue on every lookup stops reclaimed entries from piling up in the map. An
		// id obtained again since then maps to a new reference, which stays.
		while ((identifiable = (Identifiable) mQueue.poll()) != null)
		{
			if (mObjects.get(identifiable.getId()) == identifiable)
				mObjects.remove(identifiable.getId());
		}
		Ref<T> ref = mObjects.get(id);
		return ref != null ? ref.get() : null;
	}

	protected abstract T newObject(String id, UserData userData);

	/**
	 * Keeps list order and duplicates.
	 */
	public static <T extends Identifiable> List<String> getIds(List<T> identifiables)
	{
		List<String> ids = new ArrayList<>();
		for (T identifiable: identifiables)
			ids.add(identifiable.getId());
		return ids;
	}


}
