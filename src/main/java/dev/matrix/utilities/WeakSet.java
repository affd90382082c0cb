/*
 * Holds objects by weak reference, skipping duplicates as judged by equals. Cleared entries are
 * pruned only by remove and strongList, so size counts them until then.
 */
package dev.matrix.utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakSet<T>
{
	private ArrayList<WeakReference<T>> mList = new ArrayList<>();

	public void add(T object)
	{
		if (object == null)
			return;

		// Cleared entries yield null, which equals never matches here because object is non-null.
		for (int i = mList.size()-1; i >= 0; --i)
		{
			T o = mList.get(i).get();
			if (object.equals(o))
				return;
		}
		mList.add(new WeakReference<>(object));
	}

	public void remove(T object)
	{
		if (object == null)
			return;

		for (Iterator<WeakReference<T>> iterator = mList.iterator(); iterator.hasNext();)
		{
			T o = iterator.next().get();
			// Also drops any entry whose referent was collected.
			if (o == null || o.equals(object))
				iterator.remove();
		}
	}

	public int size()
	{
		return mList.size();
	}

	/**
	 * Holding the returned list keeps its objects from being collected.
	 */
	public List<T> strongList()
	{
		List<T> list = new ArrayList<>();
		for (Iterator<WeakReference<T>> iterator = mList.iterator(); iterator.hasNext();)
		{
			T o = iterator.next().get();
			if (o != null)
				list.add(o);
			else
				iterator.remove();
		}
		return list;
	}
}
