/*
 * Creates threads that all share one given name and, when a priority is supplied, that priority.
 */
package com.ixdezo.api.support;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private String mName;
    private Integer mPriority;

    public NamedThreadFactory(String name) {
        this(name, null);
    }

    public NamedThreadFactory(String name, Integer priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, mName);
        // A null priority leaves the priority the thread inherits from the thread creating it.
        if (mPriority != null) {
            thread.setPriority(mPriority);
        }

        return thread;
    }

}
