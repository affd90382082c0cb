/*
 * Memory cache for Picasso that holds bitmaps through soft references, so the garbage collector
 * may reclaim them under memory pressure. An access-ordered map keeps entries from least to most
 * recently used. mSize counts the bytes of live entries. Each BitmapReference subtracts its own
 * size and removes its key when recycled, whether through eviction, replacement, or the reference
 * queue after collection.
 */
package com.ixdezo.utilities.images;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Cache;
import com.ixdezo.App;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftMemCache implements Cache {
	private int mSize = 0;
	/**
	 * For example, a memory class of 96 gives 96 * 1048576 / 6 = 16777216 bytes.
	 */
	private int mMaxSize = calculateMaxSize();
	private int mPutCount = 0;
	private int mHitCount = 0;
	private int mMissCount = 0;
	private int mEvictionCount = 0;
	private ReferenceQueue<Bitmap> mReferenceQueue = new ReferenceQueue<>();
	/**
	 * The third argument, true, selects access order, so a get moves the key to the end and the
	 * first entry is always the least recently used.
	 */
	private LinkedHashMap<String, BitmapReference> mMap = new LinkedHashMap<>(0, 0.75f, true);

	SoftMemCache() {
	}

	private static int calculateMaxSize() {
		final int memory = 1024 * 1024 * ((ActivityManager)App.self().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		return memory / 6;
	}

	private static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	@Override
	public Bitmap get(String key) {
		if (key == null)
			throw new NullPointerException("key == null");

		Bitmap result = null;
		synchronized (this) {
			// Drops the entries whose bitmaps were collected before the lookup, keeping mSize
			// current.
			recycleQueue();
			BitmapReference reference = mMap.get(key);
			if (reference != null) {
				result = reference.get();
				// The bitmap is gone but the reference is not yet queued, so the entry is dropped
				// now.
				if (result == null)
					reference.recycle();
			}

			if (result != null)
				++mHitCount;
			else
				++mMissCount;
		}
		return result;
	}

	@Override
	public void set(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			throw new NullPointerException("key == null || bitmap == null");

		synchronized (this) {
			recycleQueue();
			++mPutCount;
			// The new size is added before the put; recycling the replaced reference subtracts the
			// old size.
			mSize += getBitmapSize(bitmap);
			BitmapReference newValue = new BitmapReference(key, bitmap, mReferenceQueue);
			BitmapReference prevValue = mMap.put(key, newValue);
			if (prevValue != null) {
				prevValue.recycle();
				// recycling the previous reference removed the key, so put the new one back
				mMap.put(key, newValue);
			}
			trimToSize(mMaxSize);
		}
	}

	@Override
	public int size() {
		return mSize;
	}

	@Override
	public int maxSize() {
		return mMaxSize;
	}

	@Override
	public synchronized void clear() {
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	private void recycleQueue() {
		for (;;) {
			BitmapReference e = (BitmapReference)mReferenceQueue.poll();
			if (e == null)
				break;
			e.recycle();
		}
	}

	private void trimToSize(int maxSize) {
		while (true) {
			// mSize must never go negative, and it must be zero once the map is empty.
			if (mSize < 0 || (mMap.isEmpty() && mSize != 0))
				throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");

			if (mSize <= maxSize || mMap.isEmpty())
				break;

			Map.Entry<String, BitmapReference> toEvict = mMap.entrySet().iterator().next();
			BitmapReference reference = toEvict.getValue();
			// recycle removes the entry from the map, so each pass evicts the next least recently
			// used entry until the size fits.
			reference.recycle();
			++mEvictionCount;
		}
	}

	/**
	 * Stores the key and byte size itself, because the bitmap may already be cleared when the
	 * reference is recycled.
	 */
	private class BitmapReference extends SoftReference<Bitmap> {
		private String mKey;
		private int mSize;

		private BitmapReference(String key, Bitmap bitmap, ReferenceQueue<? super Bitmap> queue) {
			super(bitmap, queue);
			mKey = key;
			mSize = getBitmapSize(bitmap);
		}

		public void recycle() {
			SoftMemCache.this.mSize -= mSize;
			mMap.remove(mKey);
			// Zeroing the size makes a repeated recycle subtract nothing more, for example when an
			// evicted reference is later polled from the queue.
			mKey = "";
			mSize = 0;
		}
	}
}
