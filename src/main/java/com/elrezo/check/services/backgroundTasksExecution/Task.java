package com.elrezo.check.services.backgroundTasksExecution;

import java.util.concurrent.CountDownLatch;

/**
 * The latch starts at 1 and reaches 0 once a result is set. Waiters block on it in getTaskResult.
 */
public abstract class Task implements Runnable
{

	private TaskResult _taskResult;
	private CountDownLatch _countDownLatch = new CountDownLatch(1);
	

	/**
	 * Should be called by the inheriting class once the task is done.
	 */
	public void setTaskResult(TaskResult taskResult)
	{
		// The result is assigned before countDown, so released waiters see it. Calling this again
		// replaces the result while the latch stays at 0.
		_taskResult = taskResult;
		_countDownLatch.countDown();
	}

	public boolean isReady()
	{
		return _countDownLatch.getCount() == 0 ? true : false;
	}

	/**
	 * Should return a task result that might be blocked until the task comes up
	 * with the (success / failure) result.
	 */
	public TaskResult getTaskResult()
	{
		try
		{
			_countDownLatch.await();
		}
		catch (InterruptedException e)
		{
			// When interrupted, the current result is kept if one exists. Otherwise a failure is
			// returned.
			if (_taskResult == null)
			{
				_taskResult = new FailureTaskResult(null, "InterruptedException: " + e.getMessage());
			}
		}

		return _taskResult;
	}

	/**
	 * Should return quickly with current task result, regardless of whether the
	 * result is ready or not.
	 */
	public TaskResult getCachedResult()
	{
		return _taskResult;
	}

	public void clear()
	{
		// Counting the old latch down releases any threads still waiting on it before the fresh
		// latch replaces it.
		if (_countDownLatch != null)
		{
			_countDownLatch.countDown();
		}

		_taskResult = null;
		_countDownLatch = new CountDownLatch(1);
	}

}
