/*
 * Fans every analytics event out to the registered providers, acting as a Provider itself. A
 * read-write lock lets several events be dispatched at once, while adding or removing a provider
 * waits for exclusive access.
 */
package com.ixdezo.api.ixdeZo.analytics;

import dev.matrix.networking.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Analytics implements Provider {
  public static final Analytics self = new Analytics();

  private List<Provider> mProviders = new ArrayList<>();
  private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

  private Analytics() {
  }

  public void addProvider(Provider provider) {
    mLock.writeLock().lock();
    try {
      mProviders.add(provider);
    } finally {
      mLock.writeLock().unlock();
    }
  }

  public void removeProvider(Provider provider) {
    mLock.writeLock().lock();
    try {
      mProviders.remove(provider);
    } finally {
      mLock.writeLock().unlock();
    }
  }

  @Override
  public void addApi(Request request, long time, boolean success) {
    // A provider must not add or remove providers from inside a dispatch: a held read lock cannot
    // be upgraded to the write lock, so that call would block forever.
    mLock.readLock().lock();
    try {
      // An exception from one provider skips the rest and reaches the caller; the finally block
      // still releases the lock.
      for (Provider provider : mProviders) provider.addApi(request, time, success);
    } finally {
      mLock.readLock().unlock();
    }
  }

  @Override
  public void addClick(Trackable trackable, ClickEvent event) {
    mLock.readLock().lock();
    try {
      for (Provider provider : mProviders) provider.addClick(trackable, event);
    } finally {
      mLock.readLock().unlock();
    }
  }

  @Override
  public void addDialog(Trackable trackable) {
    mLock.readLock().lock();
    try {
      for (Provider provider : mProviders) provider.addDialog(trackable);
    } finally {
      mLock.readLock().unlock();
    }
  }

  @Override
  public void addView(Trackable trackable) {
    mLock.readLock().lock();
    try {
      for (Provider provider : mProviders) provider.addView(trackable);
    } finally {
      mLock.readLock().unlock();
    }
  }

}
