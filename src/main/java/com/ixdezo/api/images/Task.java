/*
 * Fetches one URL's bytes on an executor thread, from the file cache or over HTTP, decodes them
 * when any caller wants a decoded image, and hands the result to every registered callback. State
 * moves from Waiting to Downloading, then to Decoding or straight to Finalizing, and ends at
 * Finalizing in every case, after which finish is posted to the App handler. Callbacks may join
 * until Finalizing, and their merged action decides whether decoding happens and how the task
 * ranks in the executor's queue. State and list changes happen under the loader's lock.
 */
package com.ixdezo.api.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixdezo.api.images.caches.LocalFsCache;
import com.ixdezo.api.images.caches.MemoryCache;
import com.ixdezo.api.support.FileSize;

import dev.matrix.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Task implements Runnable, Comparable<Task> {

    /**
     * Cached bytes younger than 5 × 60 × 1000 = 300000 ms are used without contacting the server.
     */
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000;
    private static final int DEFAULT_BUFFER = 16 * 1024;
    /**
     * Upper bound on downloaded bytes, checked against the reported length and again while
     * reading.
     */
    private static final long SOURCE_BITMAP_SIZE_LIMIT = FileSize.get(1, FileSize.Unit.MB);

    public static final String TAG = ImageLoader.class.getSimpleName() + "/" +
            Task.class.getSimpleName();

    private ImageLoader mLoader;
    private State mState = State.Waiting;
    private Action mAction = Action.Skip;
    private String mUrl;
    private ArrayList<CallbackObject> mCallbackObjects = new ArrayList<>();
    private Bitmap mBitmap;

    public Task(ImageLoader loader, String url) {
        mLoader = loader;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public State getState() {
        return mState;
    }

    public ImageLoader.Cancellable addCallback(ImageLoader.Callback callback, Action action) {
        synchronized (mLoader.getSyncObject()) {
            ImageLoader.Cancellable ret = null;
            // Once Finalizing, callbacks may already be delivered, so null is returned and the
            // caller starts a new task.
            if (mState.ordinal() < State.Finalizing.ordinal()) {
                CallbackObject callbackObject = new CallbackObject(callback, action);
                mCallbackObjects.add(callbackObject);
                updateAction();
                ret = callbackObject;
            }
            return ret;
        }
    }

    private void updateAction() {
        // Keeps the lowest action ordinal, e.g. CacheOnly and Decode merge to Decode; with no
        // callbacks, or all cancelled, it stays Skip.
        Action mergedAction = Action.Skip;
        for (int i = mCallbackObjects.size() - 1; i >= 0; i--) {
            Action action = mCallbackObjects.get(i).getAction();
            if (mergedAction.ordinal() > action.ordinal())
                mergedAction = action;
        }
        mAction = mergedAction;
    }

    public void finish() {
        synchronized (mLoader.getSyncObject()) {
            // Takes the task out of the list, then calls each callback in reverse order of
            // registration, all while holding the loader lock.
            mLoader.removeTask(this);

            for (int i = mCallbackObjects.size() - 1; i >= 0; i--) {
                mCallbackObjects.get(i).onImageLoaded(mUrl, mBitmap);
            }
        }
    }

    @Override
    public int compareTo(Task task) {
        return mAction.ordinal() > task.mAction.ordinal() ? 1 :
                mAction.ordinal() < task.mAction.ordinal() ? -1 : 0;
    }

    @Override
    public void run() {
        try {
            synchronized (mLoader.getSyncObject()) {
                mState = State.Downloading;
            }

            // Bytes are fetched even for Skip, and the action is read again afterwards so
            // callbacks added during the download still count.
            byte[] buffer = getBuffer();

            synchronized (mLoader.getSyncObject()) {
                mState = mAction == Action.Decode ? State.Decoding : State.Finalizing;
            }

            if (mState == State.Decoding)
                parseImageBuffer(buffer);
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        finally {
            // Runs on success and on failure, so callbacks are called in both cases, with null
            // when nothing was decoded.
            synchronized (mLoader.getSyncObject()) {
                mState = State.Finalizing;
            }

            App.self().handler().post(new Runnable() {

                @Override
                public void run() {
                    finish();
                }

            });
        }
    }

    private byte[] getBuffer() throws Exception {
        byte[] ret = null;
        LocalFsCache.Record record = mLoader.getLocalFsCache().get(mUrl);
        // Freshness uses record.time; an older record turns into a conditional request carrying
        // its Last-Modified and ETag.
        if (record != null && record.time + UPDATE_INTERVAL > System.currentTimeMillis())
            ret = record.data;
        else {
            String url = mUrl;
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();

            if (record != null) {
                connection.setIfModifiedSince(record.lastModified);
                connection.setRequestProperty("If-None-Match", record.eTag);
            }

            connection.connect();

            InputStream stream = connection.getInputStream();

            // Follows a redirect by reopening the final URL; If-Modified-Since goes only to the
            // URL the record was stored for, while the ETag goes to every hop.
            while (!url.equals(connection.getURL().toString())) {
                url = connection.getURL().toString();
                stream.close();
                connection = (HttpURLConnection)new URL(url).openConnection();
                if (record != null) {
                    if (url.equals(record.directUrl))
                        connection.setIfModifiedSince(record.lastModified);

                    connection.setRequestProperty("If-None-Match", record.eTag);
                }
                connection.connect();
                stream = connection.getInputStream();
            }

            try {
                switch (connection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        int contentLength = connection.getContentLength();
                        // A length of -1, sent when the server reports none, passes here and
                        // readStream enforces the limit instead.
                        if (contentLength <= SOURCE_BITMAP_SIZE_LIMIT) {
                            byte[] buffer = readStream(stream, contentLength);
                            if (buffer != null) {
                                record = new LocalFsCache.Record();
                                record.key = mUrl;
                                record.directUrl = url;
                                record.data = buffer;
                                record.lastModified = connection.getLastModified();
                                record.eTag = connection.getHeaderField("ETag");
                                mLoader.getLocalFsCache().put(record);
                            }

                            // If the body was too large, record still holds the earlier cached
                            // entry, so its old bytes are returned.
                            if (record != null)
                                ret = record.data;

                            break;
                        }
                        break;

                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        // Not modified: the cached bytes stay valid and the record is stored again
                        // with the response date.
                        record.lastModified = connection.getDate();
                        mLoader.getLocalFsCache().put(record);
                        ret = record.data;
                        break;

                    // Any other status leaves the result null, so nothing is decoded.
                    default:
                        break;
                }
            } finally {
                try {
                    stream.close();
                } catch (Exception ignore) {}
            }
        }

        return ret;
    }

    private byte[] readStream(InputStream stream, int initialCapacity) throws Exception {
        stream = new BufferedInputStream(stream);

        try {
            // Content length is -1 when the server does not report it
            ByteArrayOutputStream bos = new ByteArrayOutputStream(initialCapacity > 0 ? initialCapacity : DEFAULT_BUFFER);
            byte[] buffer = new byte[DEFAULT_BUFFER];

            for (;;) {
                int read = stream.read(buffer);
                if (read == -1)
                    return bos.toByteArray();
                else {
                    bos.write(buffer, 0, read);
                    // Once the total passes the limit, what was read is discarded and null
                    // returned.
                    if (bos.size() > SOURCE_BITMAP_SIZE_LIMIT)
                        return null;
                }
            }
        } finally {
            stream.close();
        }

    }

    private void parseImageBuffer(byte[] buffer) {
        if (buffer != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

            MemoryCache memoryCache = mLoader.getMemoryCache();
            int sampleSize = memoryCache.getSampleSize();
            long limit = memoryCache.getLimit() / 4;

            // Doubles the sample size, starting from the memory cache's own value, until the
            // estimate fits a quarter of the cache limit and the cache reserves it; at 16 it stops
            // and mBitmap stays null.
            while (sampleSize < 16) {
                // Four bytes per pixel; e.g. 2000 × 1500 at sample 1 is 12000000 bytes, and with a
                // 4000000 quarter limit sample 2 gives 3000000 and is decoded.
                long size = ((long) options.outWidth * options.outHeight * 4) / (sampleSize * sampleSize);
                if (size > limit || !mLoader.getMemoryCache().reserve(size)) {
                    sampleSize *= 2;
                    continue;
                }

                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                mBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

                synchronized (mLoader.getSyncObject()) {
                    mLoader.getMemoryCache().put(mUrl, mBitmap);
                }

                break;
            }
        }
    }

    /**
     * Order matters: states before Finalizing accept callbacks.
     */
    public enum State {
        Waiting,
        Downloading,
        Decoding,
        Finalizing
    }

    /**
     * One caller's registration, returned to it as its Cancellable and invoked by finish.
     */
    public class CallbackObject implements ImageLoader.Callback, ImageLoader.Cancellable {

        private Action mAction;
        private ImageLoader.Callback mCallback;

        public CallbackObject(ImageLoader.Callback callback, Action action) {
            mAction = action;
            mCallback = callback;
        }

        public Action getAction() {
            // A cancelled callback counts as Skip, so it no longer raises the task's action.
            return mCallback != null ? mAction : Action.Skip;
        }

        /**
         * Under the loader lock, like addCallback and finish, which read the list and the action.
         */
        @Override
        public void cancel() {
            synchronized (mLoader.getSyncObject()) {
                mCallback = null;
                updateAction();
            }
        }

        @Override
        public synchronized void onImageLoaded(String url, Bitmap bitmap) {
            if (mCallback != null)
                mCallback.onImageLoaded(url, bitmap);
        }
    }

}
