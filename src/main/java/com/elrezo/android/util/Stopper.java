/*
 * Measures wall-clock milliseconds since start() or restart(); stop() clears the start time to
 * zero.
 */
package com.elrezo.android.util;

/**
 * The Class Stopper.
 */
public class Stopper {
	
	private long _start = 0;
	
	/**
	 * Instantiates a new stopper.
	 * 
	 */
	public Stopper()
	{
		_start = 0;
	}

	/**
	 * Start new test.
	 */
	public Stopper start()
	{
		_start = System.currentTimeMillis();
		return this;
	}
	
	
	/**
	 * Before start() or after stop() the start time is zero, so this returns the full current
	 * epoch time in milliseconds.
	 */
	public long elapsedTime()
	{
		long time = System.currentTimeMillis();
		return time - _start;
	}
	
	
	public void stop()
	{
		_start = 0;
	}
	
	public void restart()
	{
		_start = System.currentTimeMillis();
	}
	
	public long getStartTime()
	{
		return _start;
	}
}
