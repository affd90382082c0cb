/*
 * Logs each request and response to logcat and, optionally, to two rolling log files in the app's
 * files directory. Request text, response text and, when enabled, the response body all pass
 * through write, which is synchronized on the instance. ensureValidStream opens the next file when
 * no stream is open or the current one exceeds 512 KiB, alternating between the two files and
 * truncating the one it reopens. handleResponse always returns false.
 */
package dev.matrix.networking.strategies;

import android.util.Log;

import dev.matrix.App;
import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class LoggingNetworkStrategy extends NetworkStrategy {

    private static final String TAG = LoggingNetworkStrategy.class.getSimpleName();
    private static final String TAG_REQUEST = "Network Request";
    private static final String TAG_RESPONSE = "Network Response";
    /**
     * Built once per class load and shared by every instance, so separate instances write to the
     * same two files.
     */
    private static final List<File> sFiles = new ArrayList<>();
    /**
     * 512 * 1024 = 524288 bytes, checked against the open file's size before each write.
     */
    private static final long SIZE_LIMIT = 512 * 1024;

    static {
        // Runs at class load and needs App.self() to be available by then. It names the files
        // <package>_api_1.log and <package>_api_2.log.
        String packageName = App.self().getPackageName();
        File root = App.self().getFilesDir();
        for (int x = 0; x<2; x++) {
            sFiles.add(new File(root, packageName + "_api_" + (x + 1) + ".log"));
        }
    }

    /**
     * Starts at -1 so the first roll opens index 0.
     */
    private int mFileRollIndex = -1;
    private FileOutputStream mStream;
    private PrintStream mPrintStream;
    private boolean mDumpBody;
    private boolean mWriteToFile;

    public LoggingNetworkStrategy() {
        this(true, true);
    }

    public LoggingNetworkStrategy(boolean dumpBody, boolean writeToFile) {
        mDumpBody = dumpBody;
        mWriteToFile = writeToFile;
    }

    @Override
    public void handleRequest(Request request) {
        write(TAG_REQUEST, request.toString());
    }

    @Override
    public boolean handleResponse(Request request, Response response, NetworkCallback callback) {
        write(TAG_RESPONSE, response.toString());

        // The body is dumped only when enabled and the response reports an encoding. Newlines
        // become spaces so the whole body stays on one log line.
        if (mDumpBody && response.dataEncoding() != null) {
            try {
                write(TAG_RESPONSE, "#" + request.id() + " [Body] " + response.dataAsString().replace("\n", " "));
            } catch (Throwable ex) {
                write(TAG_RESPONSE, "#" + request.id() + " [Dump Error] " + ex.getMessage());
            }
        }

        // Always false, whatever was written.
        return false;
    }

    private synchronized void write(String tag, String string) {
        Log.d(tag, string);
        // The line always reaches logcat; the file write is skipped when file logging is off or no
        // stream could be opened.
        if (mWriteToFile && ensureValidStream()) {
            try {
                mPrintStream.append(string).append("\n");
            } catch (Exception ex) {
                // Clearing mStream makes the next ensureValidStream roll over to the other file.
                mStream = null;
            }
        }
    }

    private boolean ensureValidStream() {
        // Starts true so a failed size check also forces a roll.
        boolean isFileTooBig = true;
        try {
            isFileTooBig = mStream == null || mStream.getChannel().size() > SIZE_LIMIT;
        } catch (Exception ex) {
            Log.w(TAG, Log.getStackTraceString(ex));
        }

        if (isFileTooBig) {
            try {
                if (mStream != null) {
                    // A close failure is only logged; the roll continues to the next file.
                    mStream.close();
                }
            } catch (Exception ex) {
                Log.w(TAG, Log.getStackTraceString(ex));
            }

            // With two files the index cycles 0, 1, 0, and so on. For example, from -1 the first
            // call opens index 0, and a later roll from 1 wraps back to 0.
            mFileRollIndex = (mFileRollIndex + 1) % sFiles.size();
            try {
                // FileOutputStream opened without append truncates the file, so each roll starts
                // that file empty.
                mStream = new FileOutputStream(sFiles.get(mFileRollIndex));
                // Autoflush is on, so each appended line reaches the file without an explicit
                // flush.
                mPrintStream = new PrintStream(mStream, true, "UTF-8");
            } catch (Exception ex) {
                Log.w(TAG, Log.getStackTraceString(ex));
                mStream = null;
                mPrintStream = null;
                // Both streams are cleared, so the next write tries to open a file again.
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object another) {
        if (another instanceof LoggingNetworkStrategy) {
            LoggingNetworkStrategy strategy = (LoggingNetworkStrategy) another;
            return mDumpBody == strategy.mDumpBody &&
                   mWriteToFile == strategy.mWriteToFile;
        }
        return false;
    }
}
