/*
 * Runs callbacks inside a writable-database transaction and closes the database once none has run
 * for a while. A counter tracks transactions in progress, and a new start cancels any pending
 * close. When the count falls to zero, a close is posted with a delay, and the close task rechecks
 * the count under the same lock.
 */
package dev.matrix.utilities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SQLiteHelper extends SQLiteOpenHelper
{
	/**
	 * 60,000 ms, one minute of idleness before closing.
	 */
	private static final int CLOSE_TIMEOUT = 1000 * 60;

	/**
	 * Created without a looper, so it binds to the constructing thread's looper, and the close
	 * runs there.
	 */
	private Handler mHandler = new Handler();
	private AtomicInteger mRefCount = new AtomicInteger();

	public SQLiteHelper(Context context, String name, int version)
	{
		super(context, name, null, version);
	}

	public interface Transaction
	{
		void run(SQLiteDatabase db);
	}

	public void startTransaction(Transaction transaction)
	{
		try
		{
			// Counting before opening cancels any pending close, so the database is not closed
			// while in use.
			addRefCount();
			SQLiteDatabase db = getWritableDatabase();
			try
			{

				db.beginTransaction();
				transaction.run(db);
			}
			finally
			{
				db.endTransaction();
			}
		}
		finally
		{
			// Runs in finally so a throwing transaction still decrements; otherwise the count
			// never returns to zero and no close is scheduled.
			removeRefCount();
		}
	}

	private synchronized void addRefCount()
	{
		mHandler.removeCallbacks(mCloseDbRunnable);
		mRefCount.incrementAndGet();
	}

	private synchronized void removeRefCount()
	{
		mHandler.removeCallbacks(mCloseDbRunnable);
		// With two overlapping transactions the count goes 1, 2, 1, 0; only the last decrement
		// schedules the close.
		if (mRefCount.decrementAndGet() == 0)
			mHandler.postDelayed(mCloseDbRunnable, CLOSE_TIMEOUT);
	}

	private Runnable mCloseDbRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Rechecked in case a transaction started after the close was posted; under the
			// counters' lock, so no transaction can start between the check and the close.
			synchronized (SQLiteHelper.this)
			{
				if (getRefCount() == 0)
					close();
			}
		}
	};

	private int getRefCount()
	{
		return mRefCount.get();
	}
}
