/*
 * Keeps downloaded image bytes in an SQLite table, one row per key, with the URL, validators and a
 * last-used time. get() reads a row and refreshes its time. put() replaces any row with the same
 * key, then prunes. Pruning runs at most once a minute. It walks rows from most to least recently
 * used and deletes any row whose size would push the running total to the configured limit or past
 * it. Failures are caught and printed, so callers see null or their own record back rather than an
 * exception.
 */
package com.ixdezo.api.images.caches;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdezo.api.R;
import com.ixdezo.api.images.ImageLoader;
import com.ixdezo.api.support.SQLiteHelper;

import dev.matrix.App;

import java.util.ArrayList;

public class LocalFsCache extends SQLiteHelper {

  //region Inner types
  public static class Record {
    public long id;
    public String key;
    public String directUrl;
    public byte[] data;
    public long time;
    public long lastModified;
    public String eTag;

    /**
     * Columns absent from the cursor are skipped and keep their defaults, so a query with a
     * partial projection still yields a record; the size column is never read into it.
     */
    public static Record from(Cursor item) {
      Record self = new Record();

      int index = item.getColumnIndex("id");
      if (index != -1) {
        self.id = item.getLong(index);
      }

      index = item.getColumnIndex("key");
      if (index != -1) {
        self.key = item.getString(index);
      }

      index = item.getColumnIndex("directUrl");
      if (index != -1) {
        self.directUrl = item.getString(index);
      }

      index = item.getColumnIndex("data");
      if (index != -1) {
        self.data = item.getBlob(index);
      }

      index = item.getColumnIndex("time");
      if (index != -1) {
        self.time = item.getLong(index);
      }

      index = item.getColumnIndex("lastModified");
      if (index != -1) {
        self.lastModified = item.getLong(index);
      }

      index = item.getColumnIndex("eTag");
      if (index != -1) {
        self.eTag = item.getString(index);
      }

      return self;
    }
  }
  //endregion

  //region Class data
  public static final String TAG = ImageLoader.class.getSimpleName() + "/" + LocalFsCache.class.getSimpleName();
  private static final int DB_VERSION = 4;
  private static final String DB_FILE = "cache";
  private static final String TABLE_NAME = "records";
  private static final int MS_IN_MINUTE = 60 * 1000;
  /**
   * Byte budget read from resources in the constructor; pruning keeps the sum of stored sizes
   * below it.
   */
  private int mSizeLimit = 0;
  /**
   * Starts at zero so the first put always prunes; later puts prune only once a full minute has
   * passed since the last pass.
   */
  private long mLastCompressTime = 0;
  //endregion

  //region Initialisation
  public LocalFsCache() {
    super(App.self(), DB_FILE, DB_VERSION);
    mSizeLimit = App.self().getResources().getInteger(R.integer.api_images_localCacheLimit);
  }

  /**
   * The size column holds the data length, so pruning can total sizes without loading blobs.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE records (" +
        "id                INTEGER PRIMARY KEY AUTOINCREMENT," +
        "key               TEXT," +
        "directUrl         TEXT," +
        "data              BLOB," +
        "size              INTEGER," +
        "time              INTEGER," +
        "lastModified      INTEGER," +
        "eTag              TEXT" +
        ");");
  }

  /**
   * Any version change drops the table and every cached image with it, since rows are only a
   * cache.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }
  //endregion

  //region Public methods
  public synchronized Record get(String key) {
    // A hit rewrites only the stored time; the returned record still carries the time it was read
    // with.
    Record result = null;
    try {
      result = findRecord(key);
      if (result != null) {
        updateRecord(result);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  public synchronized Record put(Record record) {
    // A record with null data throws at the insert or the log line; the exception is printed and
    // the record is still returned unchanged.
    try {
      writeRecord(record);
      Log.d(TAG, "added " + record.data.length + " bytes from " + record.key);
      compress();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return record;
  }
  //endregion

  //region Private methods
  private Record findRecord(final String key) {
    // A one-element array carries the row out of the anonymous transaction body; at most one row
    // is read, and it stays null on a miss.
    final Record[] record = { null };
    startTransaction(new Transaction() {
      @Override
      public void run(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, "key = ?", new String[]{key}, null, null, null, "1");
        try {
          if (cursor.moveToFirst()) {
            record[0] = Record.from(cursor);
          }
          db.setTransactionSuccessful();
        } finally {
          cursor.close();
        }
      }
    });
    return record[0];
  }

  /**
   * The stored time is always the current clock, not record.time, so a newly written image counts
   * as most recently used.
   */
  private void writeRecord(final Record record) {
    startTransaction(new Transaction() {
      @Override
      public void run(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("key", record.key);
        cv.put("directUrl", record.directUrl);
        cv.put("data", record.data);
        cv.put("size", record.data.length);
        cv.put("time", System.currentTimeMillis());
        cv.put("lastModified", record.lastModified);
        cv.put("eTag", record.eTag);
        // Deleting by id or key keeps one row per key, and a record read earlier and written back
        // replaces its own row; after the insert, record.id holds the new row id.
        db.delete(TABLE_NAME, "id=? or key=?", new String[] { String.valueOf(record.id), record.key });
        record.id = db.insert(TABLE_NAME, null, cv);
        db.setTransactionSuccessful();
      }
    });
  }

  /**
   * Touches the time column so pruning treats this row as recently used.
   */
  private void updateRecord(final Record record) {
    startTransaction(new Transaction() {
      @Override
      public void run(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("time", System.currentTimeMillis());
        db.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(record.id)});
        db.setTransactionSuccessful();
      }
    });
  }

  //region Compress
  private void compress() {
    // Deletion runs in one transaction over the ids collected by getItemsToCompress from the same
    // database handle.
    long time = System.currentTimeMillis();
    if (mLastCompressTime + MS_IN_MINUTE <= time) {
      mLastCompressTime = time;
      startTransaction(new Transaction() {
        @Override
        public void run(SQLiteDatabase db) {
          String[] whereArgs = { null };
          for (String id : getItemsToCompress(db)) {
            whereArgs[0] = id;
            db.delete(TABLE_NAME, "id=?", whereArgs);
          }
          db.setTransactionSuccessful();
        }
      });
    }
  }

  /**
   * Newest rows are counted first, so older rows are the ones dropped. Example with a limit of 100
   * and sizes 60, 50, 30 newest first: 60 is kept; 60+50=110 reaches the limit, so that row is
   * marked and its size taken back out; 60+30=90 is kept.
   */
  private ArrayList<String> getItemsToCompress(SQLiteDatabase db) {
    ArrayList<String> ids = new ArrayList<>();
    Cursor cursor = db.query(TABLE_NAME, new String[] { "id, size" }, null, null, null, null, "time DESC");
    long totalSize = 0;
    try {
      while (cursor.moveToNext()) {
        long size = cursor.getLong(1);
        totalSize += size;
        // A row that does not fit is skipped rather than ending the scan, so smaller, older rows
        // that still fit survive.
        if (totalSize >= mSizeLimit) {
          totalSize -= size;
          ids.add(cursor.getString(0));
          Log.d(TAG, "removing " + size + " bytes");
        }
      }
    } finally {
      cursor.close();
    }
    return ids;
  }
  //endregion
  //endregion
}
