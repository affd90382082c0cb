package com.ixdezo.api.support;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Array of references to an object.
 */
public class RefArray<T> implements Iterable<T> {

	private ArrayList<Reference<T>> mArray = new ArrayList<Reference<T>>();

	/**
	 * Reference to an object
	 */
	private static interface Reference<T> {

		/**
		 * Get stored object.
		 * If stored object was released, null will be returned.
		 */
		public T get();
	}

	/**
	 * Weak reference to an object. On each call to get(),
	 * if object was released then null will be returned
	 */
	private static class WeakReference<T> extends java.lang.ref.WeakReference<T> implements Reference<T> {

		public WeakReference(T item) {
			super(item);
		}
	}

	/**
	 * Strong reference to an object. On each call to get(),
	 * will ALWAYS return initially stored object
	 */
	private static class StrongReference<T> implements Reference<T> {

		private T mItem;

		public StrongReference(T item) {
			mItem = item;
		}

		@Override
		public T get() {
			return mItem;
		}
	}

	public int size() {
		return mArray.size();
	}

	/**
	 * Returns the first live item at index i or later, removing released references at i along the
	 * way. Returns null if none is left.
	 */
	public T get(int i) {
		T t = null;
		while (i < mArray.size()) {
			t = mArray.get(i).get();

			if (t == null) {
				// Reference was released. Need to remove it from array
				mArray.remove(i);
				continue;
			}

			break; // Break cycle if value is not released
		}

		return t;
	}

	/**
	 *
	 * @param item The <code>T</code> to add
	 * @param strong If a strong reference must be stored.
	 * (true = strong reference, false = weak)
	 * @return The <code>T</code>
	 */
	public T add(T item, boolean strong) {
		// Call here remove(..) to cancel duplication.
		// T can be strong or weak, so need remove all references
		remove(item);
		// Re-adding an item moves it to the end and can change its strength.
		mArray.add(strong ? new StrongReference<T>(item) : new WeakReference<T>(item));
		return item;
	}

	/**
	 * Removes all occurrences of the specified <code>T</code> and all released references from this list.
	 */
	public void remove(T item) {
		Iterator<Reference<T>> iter = mArray.iterator();
		while (iter.hasNext()) {
			// Released references are removed as well
			T t = iter.next().get();
			// Items are matched by identity, not equals().
			if (t == null || t == item) {
				iter.remove();
			}
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {

			private T mNext = null;
			private int mIndex = -1;

			@Override
			public boolean hasNext() {
				// hasNext() fetches and caches the next item, pruning released references as it
				// does. next() then returns the cached item.
				mNext = get(mIndex + 1);
				return (mNext != null);
			}

			@Override
			public T next() {
				++mIndex;

				T next;
				if (mNext != null) {
					next = mNext;
					mNext = null;
				} else {
					next = get(mIndex);
				}

				return next;
			}

			@Override
			public void remove() {
				// After removing the current element, mIndex steps back so the shifted element is
				// not skipped.
				mArray.remove(mIndex--);
			}
		};
	}

}
