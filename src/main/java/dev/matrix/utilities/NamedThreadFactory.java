/*
 * Makes threads that all share one name, with an optional priority.
 */
package dev.matrix.utilities;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory
{
	private Integer mPriority;
	private String mName;

	public NamedThreadFactory(String name)
	{
		this(name, null);
	}

	public NamedThreadFactory(String name, Integer priority)
	{
		mName = name;
		mPriority = priority;
	}

	@Override
	public Thread newThread(Runnable r)
	{
		Thread thread = new Thread(r, mName);
		// A null priority leaves the priority each new thread inherits from the thread creating
		// it.
		if (mPriority != null)
			thread.setPriority(mPriority);
		return thread;
	}
}
