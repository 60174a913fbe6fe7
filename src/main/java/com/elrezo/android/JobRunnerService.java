package com.elrezo.android;

import android.content.Context;

import com.elrezo.applicationContextSingeltons.DataProvider;

/**
 * This is the JobRunnerService class which is a singleton. Use the getInstance method to access this class. This service holds 4 tasks: foreground, 
 * background, image fetch and report, each with its own queue.
 *
 */
public class JobRunnerService {

	private static volatile JobRunnerService _instance = null;
	private Context _context;
	
	//foreground queue
	private AndroidTask _foregroundTask;
	//background queue
	private AndroidTask _backgroundTask;
	//image queue
	private AndroidTask _imagesTask;
	
	private AndroidTask _reportTask;
	
	private JobRunnerService (Context context) {
		_context = context;
		
		//create and startup the foreground queue
		//the value passed to the task depends on whether the device is considered low memory
		_foregroundTask = new AndroidTask(DataProvider.getInstance(_context).isLowMemory() ? 2 : 3, "Foreground Task");
		_foregroundTask.startUp();
		
		//create and startup the background queue
		_backgroundTask = new AndroidTask(DataProvider.getInstance(_context).isLowMemory() ? 4 : 5, "Background Task");
		_backgroundTask.startUp();
		
		//create and startup the image queue
		_imagesTask = new AndroidTask(DataProvider.getInstance(_context).isLowMemory() ? 1 : 2, "Image Fetch Task");
		_imagesTask.startUp();
		
		//create and startup the report queue
	    _reportTask = new AndroidTask(1, "report Task");
	    // The report queue gets the same value whether or not the device is low on memory.
	    _reportTask.startUp();
	} 
	
	/**
	 * Double-checked creation under the class lock, so only one instance is built even if several
	 * threads call this first. The application context is kept so the singleton does not hold on
	 * to the caller's activity.
	 */
	public static JobRunnerService getInstance (Context context) {
		if (_instance == null) {
			synchronized (JobRunnerService.class) {
				if (_instance == null) {
					_instance = new JobRunnerService(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}
	
	/**
	 * This method handles a foreground job
	 * @param job that time consuming work that should run on another thread
	 */
	public void handleForegroundJob (Runnable job) {
		// A busy foreground queue spills the job onto the background queue, but only while that
		// queue is empty. Otherwise it waits on the foreground queue and the backlog is logged.
		int size = _foregroundTask.getInQueue().size();
		if (size > 0) {
			//if the background queue is empty then just put the job on the back thread
			if (_backgroundTask.getInQueue().size() == 0) {
				_backgroundTask.getInQueue().put(job);
			} else {
				_foregroundTask.getInQueue().put(job);
				ClientLog.w("JobRunnerService","handleForegroundJob Size: " + size);
			}
		} else {
			_foregroundTask.getInQueue().put(job);
		}
	}
	
	/**
	 * This method handles a background job
	 * @param job that time consuming work that should run on another thread
	 */
	public void handleBackgroundJob (Runnable job) {
		ClientLog.d("JobRunnerService","handleBackgroundJob Size: " + _backgroundTask.getInQueue().size());
		_backgroundTask.getInQueue().put(job);
	}
	
	/**
	 * This method handle a image fetch job 
	 * @param job that fetch an image
	 */
	public void handleImageJob (Runnable job) {
		_imagesTask.getInQueue().put(job);
	}
	
	public void handleReportJob(Runnable job) {
		_reportTask.getInQueue().put(job);
	}
	
	/**
	 * This method must be called to deallocate memory in case this job runner is no longer needed (i.e calling onDestroy())
	 * The report task is not shut down here.
	 */
	public void onDestroy () {
		if (_foregroundTask != null) {
			_foregroundTask.shutdown();
		}
		if (_backgroundTask != null) {
			_backgroundTask.shutdown();
		}
		if (_imagesTask != null) {
			_imagesTask.shutdown();
		}
	}
}
