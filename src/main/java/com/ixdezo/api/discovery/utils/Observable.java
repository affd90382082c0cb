/*
 * Keeps a list of distinct observers and calls their update on the main looper's thread. Several
 * notifyObservers calls made before the posted notifier runs collapse into one round of updates.
 */
package com.ixdezo.api.discovery.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Observable {
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	private boolean mIdle = true;
	private List<Observer> mObservers = new ArrayList<>();

	private Runnable mNotifier = new Runnable() {
		@Override
		public void run() {
			// Copies the list under the lock and calls observers outside it, so an update may add
			// or remove observers safely for this loop.
			List<Observer> observers = null;
			synchronized (Observable.this) {
				if (mObservers.isEmpty())
					observers = Collections.emptyList();
				else
					observers = new ArrayList<>(mObservers);
				mIdle = true;
			}

			for (Observer observer : observers)
				observer.update(Observable.this);
		}
	};

	public synchronized void addObserver(Observer observer) {
		if (!mObservers.contains(observer))
			mObservers.add(observer);
	}

	public synchronized void removeObserver(Observer observer) {
		mObservers.remove(observer);
	}

	public synchronized void notifyObservers() {
        if (mIdle) {
            mIdle = false;
            sHandler.post(mNotifier);
        }
	}
}
