package com.ixdezo.api.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

public abstract class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * 60 * 1000 ms means the database closes after one idle minute.
	 */
	private static final int CLOSE_TIMEOUT = 60 * 1000;

	private int mRefCount = 0;
	private Handler mHandler = new Handler();
	private Runnable mCloseDbRunnable = new Runnable() {
		@Override
		public void run() {
			// The count is checked again because a transaction may have started after this was
			// posted. The check and the close hold the counters' lock, so none starts in between.
			synchronized (SQLiteHelper.this) {
				if (getRefCount() == 0) {
					close();
				}
			}
		}
	};

	public static interface Transaction {
		/**
		 * Run transaction.
		 */
		void run(SQLiteDatabase db);
	}

	public SQLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Run transaction
	 */
	public void startTransaction(Transaction trans) {
		try {
			// Ref count is needed to avoid closing db in the middle of execution if other thread is still waiting
			addRefCount();

			SQLiteDatabase db = getWritableDatabase();
			try {
				// endTransaction() rolls back unless trans.run() calls setTransactionSuccessful().
				db.beginTransaction(); // Already will be locked
				trans.run(db);
			} finally {
				db.endTransaction();
			}
		} finally {
			removeRefCount();
		}
	}

	private synchronized void addRefCount() {
		// Any pending close is cancelled on every change, so the database closes only after a full
		// idle minute with no users.
		mHandler.removeCallbacks(mCloseDbRunnable);
		++mRefCount;
	}

	private synchronized void removeRefCount() {
		mHandler.removeCallbacks(mCloseDbRunnable);
		if (--mRefCount == 0) {
			mHandler.postDelayed(mCloseDbRunnable, CLOSE_TIMEOUT);
		}
	}

	private synchronized int getRefCount() {
		return mRefCount;
	}
}
