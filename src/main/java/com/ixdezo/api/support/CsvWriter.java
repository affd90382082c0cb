/*
 * Writes rows of quoted comma-separated values to a private app file. If opening fails, mWriter
 * stays null, so later writes and close do nothing; write failures are logged and the row is
 * dropped.
 */
package com.ixdezo.api.support;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {

	public static final String TAG = CsvWriter.class.getSimpleName();

	private Writer mWriter;

	public CsvWriter(Context context, String file) {
		try {
			FileOutputStream stream = context.openFileOutput(file, Context.MODE_PRIVATE);
			mWriter = new PrintWriter(new BufferedOutputStream(stream));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Every field is quoted, so write(1, null, "x") gives "1","","x"; with no arguments an empty
	 * line is written.
	 */
	public synchronized void write(Object... values) {
		try {
			if (mWriter != null) {
				if (values.length > 0) {
					writeString(values[0]);
					for (int i = 1; i < values.length; ++i) {
						mWriter.append(",");
						writeString(values[i]);
					}
				}

				mWriter.append("\n");
				// Flushing after each row puts it in the file before the next write.
				mWriter.flush();
			}
		} catch (Exception e) {
			Log.w(TAG, Log.getStackTraceString(e));
		}
	}

	public synchronized void close() {
		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (Exception e) {
				Log.w(TAG, Log.getStackTraceString(e));
			}
		}
	}

	private void writeString(Object value) throws IOException {
		mWriter.append("\"");
		// Embedded quotes are doubled, so a"b is written as "a""b". A null field is written empty.
		mWriter.append((value == null ? "" : value.toString()).replace("\"", "\"\""));
		mWriter.append("\"");
	}
}
