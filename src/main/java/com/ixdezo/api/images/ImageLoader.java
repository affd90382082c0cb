/*
 * Process-wide loader that answers from the memory cache at once or shares one background Task per
 * URL among all callers. query works under the lock from getSyncObject, which Task also takes when
 * changing its state or callbacks, so a task cannot reach Finalizing between lookup and joining.
 */
package com.ixdezo.api.images;

import android.graphics.Bitmap;

import com.ixdezo.api.images.caches.LocalFsCache;
import com.ixdezo.api.images.caches.MemoryCache;
import com.ixdezo.api.support.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static final Executor sExecutor;

    // SINGLETON

    public static final ImageLoader self;

    static {
        // The priority queue orders waiting tasks by Task.compareTo, so a lower action ordinal
        // such as Decode is taken first; idle threads end after 60 seconds.
        BlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        ThreadFactory factory = new NamedThreadFactory(ImageLoader.class.getSimpleName(), Thread.MIN_PRIORITY);
        sExecutor = new ThreadPoolExecutor(
                0,
                5,
                60,
                TimeUnit.SECONDS,
                queue,
                factory
        );
        self = new ImageLoader();
    }

    private ImageLoader() {}

    // END SINGLETON

    private final Object mSyncObject = new Object();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private MemoryCache mMemoryCache = new MemoryCache();
    private LocalFsCache mLocalFsCache = new LocalFsCache();

    Object getSyncObject() {
        return mSyncObject;
    }

    public MemoryCache getMemoryCache() {
        return mMemoryCache;
    }

    LocalFsCache getLocalFsCache() {
        return mLocalFsCache;
    }

    Task removeTask(Task task) {
        synchronized (mSyncObject) {
            mTasks.remove(task);
            return task;
        }
    }

    public Cancellable query(String url, Action action, Callback callback) {
        Cancellable ret = null;
        // A null or empty URL is answered with null at once and yields no Cancellable.
        if (url == null || url.length() == 0) {
            if (callback != null)
                callback.onImageLoaded(url, null);
        } else {
            synchronized (mSyncObject) {
                // Memory cache request
                Bitmap bitmap = mMemoryCache.get(url);
                // A cache hit calls back synchronously on the caller's thread, still under the
                // lock, and returns null because nothing is pending.
                if (bitmap != null) {
                    if (callback != null)
                        callback.onImageLoaded(url, bitmap);

                    return ret;
                }

                Task task = findActiveTaskByUrl(url);
                if (task != null) {
                    // Joining yields null once the task reached Finalizing, and a fresh task is
                    // started instead.
                    ret = task.addCallback(callback, action);
                    if (ret != null)
                        return ret;
                }

                task = new Task(this, url);
                ret = task.addCallback(callback, action);
                mTasks.add(task);
                sExecutor.execute(task);
            }
        }

        return ret;
    }

    private Task findActiveTaskByUrl(String url) {
        Task ret = null;
        // Scans newest first and skips finalizing tasks, which no longer accept callbacks.
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            Task task = mTasks.get(i);
            if (task.getState().ordinal() < Task.State.Finalizing.ordinal() &&
                    task.getUrl().equals(url)) {
                ret = task;
                break;
            }
        }
        return ret;
    }

    public interface Cancellable {
        void cancel();
    }

    public interface Callback {
        void onImageLoaded(String url, Bitmap bitmap);
    }

}
