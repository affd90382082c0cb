/*
 * Holds decoded bitmaps in memory under a byte limit and evicts the least recently used ones
 * first. Entries sit on two structures at once: a list sorted by URL for binary search, and a
 * circular linked list through a sentinel header that keeps access order. The oldest entry is at
 * header.next and the newest just before the header. put() calls reserve(), which evicts from the
 * old end until the new bitmap fits. Evicted or replaced bitmaps are recycled, so callers must not
 * keep drawing them. All public state changes are synchronized on the cache.
 */
package com.ixdezo.api.images.caches;

import android.graphics.Bitmap;
import android.util.Log;

import com.ixdezo.api.images.ImageLoader;
import com.ixdezo.api.support.FileSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryCache {

  /**
   * Comparable against a String so Collections.binarySearch can search the record list directly by
   * URL.
   */
  private static class Record implements Comparable<String> {
    public String url;
    public Bitmap bitmap;
    /**
     * A new record links to itself, so its first remove() inside recordAccess does nothing
     * harmful.
     */
    public Record prev = this;
    public Record next = this;

    public Record(String url, Bitmap bitmap) {
      this.url = url;
      this.bitmap = bitmap;
    }

    public void remove() {
      prev.next = next;
      next.prev = prev;
    }

    /**
     * Unlinks the record and relinks it just before the header, which makes it the most recently
     * used.
     */
    public void recordAccess(Record header) {
      remove();
      prev = header.prev;
      next = header;
      next.prev = this;
      prev.next = this;
    }

    /**
     * Orders by hash code first and falls back to string comparison only on equal hashes; the
     * sorted list must keep this same order for binary search to work.
     */
    @Override
    public int compareTo(String another) {
      int hashcode = url.hashCode();
      int anotherHashcode = another.hashCode();
      return hashcode > anotherHashcode
          ? 1
          : hashcode < anotherHashcode
            ? -1
            : url.compareTo(another);
    }
  }

  //region Class data
  public static final String TAG = ImageLoader.class.getSimpleName() + "/" + MemoryCache.class.getSimpleName();
  private int mSampleSize = 1;
  private long mHeapUsed = 0;
  private long mHeapLimit = FileSize.get(1, FileSize.Unit.MB);
  /**
   * Sentinel node with no bitmap; the list is empty when header.next is the header.
   */
  private Record mHeader = new Record("", null);
  private List<Record> mRecords = new ArrayList<>();
  //endregion

  //region Initialisation
  public MemoryCache() {
    // Budget is one eighth of the maximum heap the runtime allows.
    long limit = Runtime.getRuntime().maxMemory();
    limit /= 8;
    setLimit(limit);
  }
  //endregion

  //region Public methods
  public long getLimit() {
    return mHeapLimit;
  }

  public int getSampleSize() {
    return 1;
  }

  /**
   * Halves the sample size for each factor of four the limit falls short of 4 MB, up to 16. With a
   * 1 MB limit: 4 MB > 1 MB gives 1 MB and size 2, then the loop stops. With 100 KB the steps are
   * 1 MB, 256 KB and 64 KB, ending at size 8.
   */
  public void setLimit(long limit) {
    mHeapLimit = limit;

    long minLimit = FileSize.get(4, FileSize.Unit.MB);
    mSampleSize = 1;
    while (minLimit > limit && mSampleSize < 16) {
      minLimit /= 4;
      mSampleSize *= 2;
    }
    Log.d(TAG, "Limit = " + FileSize.toString(limit) + ", sample size = " + mSampleSize);
  }

  /**
   * A hit moves the record to the newest end.
   */
  public synchronized Bitmap get(String url) {
    int recordIndex = Collections.binarySearch(mRecords, url);
    if (recordIndex >= 0) {
      Record record = mRecords.get(recordIndex);
      record.recordAccess(mHeader);
      return record.bitmap;
    }
    return null;
  }

  /**
   * Nothing is stored if reserve() cannot free enough room. Storing the same bitmap again under
   * the same URL changes nothing. A different bitmap recycles the old one and subtracts its size
   * before adding the new one.
   */
  public synchronized void put(String url, Bitmap bitmap) {
    long size = getBitmapSize(bitmap);
    if (reserve(size)) {
      int recordIndex = Collections.binarySearch(mRecords, url);
      if (recordIndex >= 0) {
        Record record = mRecords.get(recordIndex);
        if (record.bitmap == bitmap) {
          return;
        }
        mHeapUsed -= freeBitmap(record.bitmap);
        record.bitmap = bitmap;
        record.recordAccess(mHeader);
      } else {
        Record record = new Record(url, bitmap);
        record.recordAccess(mHeader);
        // A negative search result is -(insertionPoint)-1, so its complement gives the slot that
        // keeps the list sorted.
        mRecords.add(~recordIndex, record);
      }
      mHeapUsed += size;
      Log.d(TAG, "Bitmap allocated, " + FileSize.toString(mHeapLimit - mHeapUsed) + " available, " + FileSize.toString(size) + " allocated");
    }
  }

  /**
   * Evicts records from the oldest end until the free space exceeds size. The loop can go on after
   * r.remove() because remove() leaves r.next intact. A size above the whole limit fails at once
   * and evicts nothing. Success needs strictly less than the free space.
   */
  public synchronized boolean reserve(long size) {
    if (size > mHeapLimit) {
      Log.d(TAG, "Size is too big " + FileSize.toString(size));
      return false;
    }

    for (Record r = mHeader.next; r != mHeader; r = r.next) {
      if (size > mHeapLimit - mHeapUsed) {
        mHeapUsed -= freeBitmap(r.bitmap);
        mRecords.remove(r);
        r.remove();
      } else {
        break;
      }
    }
    return size < mHeapLimit - mHeapUsed;
  }

  /**
   * Every bitmap is recycled, and both structures are reset to empty.
   */
  public synchronized void clear() {
    for (Record r = mHeader.next; r != mHeader; r = r.next) {
      freeBitmap(r.bitmap);
    }
    mHeapUsed = 0;
    mHeader.next = mHeader.prev = mHeader;
    mRecords.clear();
  }
  //endregion

  //region Private methods
  private long freeBitmap(Bitmap bitmap) {
    // The size is measured before recycling, and the recorded usage is not touched here, so
    // callers subtract the returned value themselves.
    if (bitmap == null) {
      return 0;
    }
    long freed = getBitmapSize(bitmap);
    Log.d(TAG, "Bitmap recycled, " + FileSize.toString(mHeapLimit - mHeapUsed) + " available, " + FileSize.toString(freed) + " freed");
    if (!bitmap.isRecycled()) {
      // Checked again under the bitmap's own lock so two threads do not both recycle it.
      synchronized (bitmap) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
    return freed;
  }

  private long getBitmapSize(Bitmap bitmap) {
    return bitmap != null
        ? bitmap.getRowBytes() * bitmap.getHeight()
        : 0;
  }
  //endregion
}
